/*
 * Builds the settings screen of the app and wires every option card on it. onCreateView inflates
 * the layout and reads one SharedPreferences file, named after the package, to decide premium
 * status, the notification switch, the theme label and whether the language card shows. It then
 * sets the Roboto font on the labels and attaches a click listener to each card. These listeners
 * open other activities, flip stored values, share the store link, open Google Play or log
 * Firebase Analytics events. The prefs field and the darkTheme and notificationStatus labels are
 * shared between setup and the listeners, so those labels must be assigned before any listener can
 * run.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import androidx.appcompat.app.AppCompatDelegate;
import ketorecipes.vegetarian.R;
import androidx.core.content.res.ResourcesCompat;

public class SettingsFragment extends Fragment {
    /**
     * Inflated layout of this fragment, set at the start of onCreateView and returned at its end;
     * every findViewById lookup goes through it.
     */
    View rootView;
    /**
     * Private preferences file named after the package name; it holds the purchase flags, the
     * theme choice and the notification switch read and written below.
     */
    SharedPreferences prefs;

    ImageView arrow;
    /**
     * Status label of the notification card, assigned in the styling block and rewritten by the
     * notification click handler.
     */
    TextView notificationStatus;
    /**
     * Label showing the current theme as "Auto", "Dark" or "Light"; the theme cycle handler
     * updates it on each click.
     */
    TextView darkTheme;

    /**
     * True when any one of the three purchase flags is set; computed once per onCreateView, so a
     * purchase made while this view exists is not reflected here.
     */
    boolean boolean_purchase = false;

    /**
     * Copy of the stored "notification" flag, defaulting to true when unset; used only to pick the
     * initial status text.
     */
    boolean autoMayChecked = true;

    /**
     * Each call loads a new Typeface from the app's assets folder; the caller supplies the
     * Context, so it works only while the fragment is attached.
     */
    public Typeface getRobotoTypeface( Context context ) {
        Typeface typeface = Typeface.createFromAsset( context.getAssets(), "Roboto-Regular.ttf" );
        return typeface;
    }

    /**
     * Runs all setup in one pass and returns the root view; most steps sit in their own try block
     * so that one failing step is logged and the later steps still run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);
        // requireContext throws if the fragment is not attached, while getActivity here would
        // return null in that case; both resolve to the same package name.
        prefs = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Premium means a one-time purchase or either subscription; for example, only
        // "sixMonthSubscribed" true still gives true.
        boolean_purchase=prefs.getBoolean("purchased",false)||prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false);
        autoMayChecked=prefs.getBoolean("notification",true);

        // Each card is a CardView, which extends FrameLayout, so the casts hold; an id missing
        // from fragment_settings2 would give null and fail at first use.
        FrameLayout tellfriend = (CardView) rootView.findViewById(R.id.tellFriendRelative);

        FrameLayout privacyPolicy = (CardView) rootView.findViewById(R.id.privacyPolicy);
        FrameLayout terms = (CardView) rootView.findViewById(R.id.TermsOfUse);

        FrameLayout rate = (CardView) rootView.findViewById(R.id.RateApp);

        FrameLayout moreApps = (CardView) rootView.findViewById(R.id.moreappsRelative);
        FrameLayout removeAds = (CardView) rootView.findViewById(R.id.RemoveAds);
        FrameLayout autoMay = (CardView) rootView.findViewById(R.id.autoMay);
        FrameLayout changePrefs = (CardView) rootView.findViewById(R.id.changePrefs);
        FrameLayout faves = (CardView) rootView.findViewById(R.id.favs);
        FrameLayout changelanguage = (CardView) rootView.findViewById(R.id.changelanguage);
        FrameLayout requestCategory = (CardView) rootView.findViewById(R.id.newCategory);
        FrameLayout changeTheme = (CardView) rootView.findViewById(R.id.darkTheme);
        FrameLayout ketorecipe = (CardView) rootView.findViewById(R.id.ketoRecipe);

        // The keto card is hidden at once, so the click listener attached to it below cannot be
        // reached through the screen unless its visibility changes.
        ketorecipe.setVisibility(View.GONE);

        FrameLayout needHelp=(CardView)rootView.findViewById(R.id.NeedHelpRelative);

        arrow=(ImageView)rootView.findViewById(R.id.RemoveAdsarrow);
        ScrollView scrollView=(ScrollView) rootView.findViewById(R.id.scrollView);

        /*                                                 Help and Support                                                      */
        try {
            // The help card is hidden before its listener is set; the surrounding try keeps a
            // missing help card from stopping the rest of setup.
            needHelp.setVisibility(View.GONE);
            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hidden entry, no action
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Builds whose package name contains "kids" hide the request-category card; every other
        // build shows it.
        if (getActivity().getPackageName().contains("kids")) {
            requestCategory.setVisibility(View.GONE);
        } else {
            requestCategory.setVisibility(View.VISIBLE);
        }

       /*                                                 version Number                                                      */

        try {
            // Reads versionName for this package with no extra flags; for versionName "2.3" the
            // label reads "Version 2.3". On NameNotFoundException the label keeps its layout text.
            String versionNo= "Version "+getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionName;
            TextView versionTV= rootView.findViewById(R.id.version);
            versionTV.setText(versionNo);
            versionTV.setTypeface(getRobotoTypeface(getContext()));
            Log.d("versionnum","no: "+versionNo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum","error: "+e.getMessage());
            e.printStackTrace();
        }

        try {
            // Steps in this block run in order, so an exception stops the rest of it, including
            // the assignments of the darkTheme and notificationStatus fields that the theme and
            // notification handlers use later.
            TextView tvPrivacy=(TextView)rootView.findViewById(R.id.privacyPolicyText1);
            tvPrivacy.setTypeface(getRobotoTypeface(getContext()));
            TextView tvChangeLanguage=(TextView)rootView.findViewById(R.id.changelanguageText);
            tvChangeLanguage.setTypeface(getRobotoTypeface(getContext()));

            TextView tvTerms=(TextView)rootView.findViewById(R.id.TermsOfUseText1);
            tvTerms.setTypeface(getRobotoTypeface(getContext()));

            TextView tvRate=(TextView)rootView.findViewById(R.id.text1);
            tvRate.setTypeface(getRobotoTypeface(getContext()));

            TextView tvMoreApps=(TextView)rootView.findViewById(R.id.newCategoryText);
            tvMoreApps.setTypeface(getRobotoTypeface(getContext()));

            TextView tvketoRecipe=(TextView)rootView.findViewById(R.id.ketoText);
            tvketoRecipe.setTypeface(getRobotoTypeface(getContext()));

            darkTheme =(TextView)rootView.findViewById(R.id.darkThemearrow);
            darkTheme.setTypeface(getRobotoTypeface(getContext()));

            TextView tvRecipeInstruction=(TextView)rootView.findViewById(R.id.text4);
            tvRecipeInstruction.setTypeface(getRobotoTypeface(getContext()));

            TextView removeAdsText=(TextView)rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(getRobotoTypeface(getContext()));
            // Premium users see the premium_user string in place of the remove-ads label.
            if(boolean_purchase){
                removeAdsText.setText(getString(R.string.premium_user));
            }

            notificationStatus= rootView.findViewById(R.id.autoMayarrow);

            notificationStatus.setTypeface(getRobotoTypeface(getContext()));

            // Initial status text comes from the value read at setup; the notification handler
            // later switches it without recreating the view.
            if (autoMayChecked){
                notificationStatus.setText(getString(R.string.notify_on));
            }else {
                notificationStatus.setText(getString(R.string.notify_off));
            }

            TextView automay=(TextView)rootView.findViewById(R.id.autoMayText);
            automay.setTypeface(getRobotoTypeface(getContext()));

            TextView favs=(TextView)rootView.findViewById(R.id.favsText);
            favs.setTypeface(getRobotoTypeface(getContext()));
            TextView tvChangePrefs=(TextView)rootView.findViewById(R.id.changePrefsText);
            tvChangePrefs.setTypeface(getRobotoTypeface(getContext()));

        }catch (Exception e){
            e.printStackTrace();
        }

        // For premium users the arrow is hidden and the card is disabled, so touching it does not
        // trigger its click handler.
        if(boolean_purchase){
            arrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }

        /*                                                 Dark Theme                                                      */
        try {
            // Maps the stored theme code to its label: -1 or unset gives "Auto", 2 gives "Dark", 1
            // gives "Light". Any other stored value matches no branch and leaves the layout's
            // text.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                darkTheme.setText("Auto");
            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                darkTheme.setText("Dark");
            } else if (prefs.getInt("themeOfApp", -1) == 1) {
                darkTheme.setText("Light");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            changeTheme.setOnClickListener(new View.OnClickListener() {
                /**
                 *            Cycles the theme of the app (premium only):
                 *                        themeOfApp == -1   auto theme
                 *                        themeOfApp == 2    dark theme
                 *                        themeOfApp == 1    light theme
                 */
                @Override
                public void onClick(View v) {
                    // Re-reads the three purchase flags on every click, not boolean_purchase, so a
                    // purchase completed after setup unlocks the theme switch at once.
                    if (!prefs.getBoolean("purchased", false) &&
                            !prefs.getBoolean("monthlySubscribed", false)
                            && !prefs.getBoolean("sixMonthSubscribed", false)
                    ) {
                        try {
                            // Non-premium users get a dialog whose single button closes it and
                            // opens the onboarding screen with the same "fromCardView" extra the
                            // remove-ads card sends.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.discovered_premium));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog, which) -> {
                                        dialog.dismiss();
                                        try {
                                            Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                            intent.putExtra("fromCardView", "fromCardView");
                                            getContext().startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                            );

                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Cycles auto to dark to light and back to auto. Starting from -1: the
                            // stored value becomes 2, night mode is forced on and the label shows
                            // "Dark"; the next click stores 1 with night mode off; the third
                            // stores -1 and follows the system again.
                            if (prefs.getInt("themeOfApp", -1) == -1) {
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so the next click already sees the new
                                // code.
                                prefs.edit().putInt("themeOfApp", 2).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                darkTheme.setText("Dark");
                            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                                prefs.edit().putInt("themeOfApp", 1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                darkTheme.setText("Light");
                            } else if (prefs.getInt("themeOfApp", -1) == 1) {
                                prefs.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                darkTheme.setText("Auto");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }catch (Exception e){
            // Only a failure while attaching the listener lands here; errors inside a click are
            // caught by the inner try blocks.
            Log.d("settingstheme","error: "+e.getMessage());
            e.printStackTrace();
        }


        /*                 Onclick Listener for Ketorecipe*/
        ketorecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The launch and the analytics event use separate try blocks, so the event is
                    // still logged when starting KetoExplore fails.
                    Intent intent = new Intent(getContext(), KetoExplore.class);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                                /*           Code for audit event start                  */
                    Bundle params = new Bundle();
                    // The event carries the chosen language from "languageset", or "en" when none
                    // is stored; the same lookup is repeated in the other logging handlers.
                    params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage", params);
                                /*            Code for audit event end                    */

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        /*                                                 Remove ads                                                      */
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears "premiumFromSettings" before the onboarding screen opens.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    // The "fromCardView" extra is what the onboarding screen receives from this
                    // card and from the theme dialog.
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");

                    // The event is nested inside the launch's try, so it is logged only when
                    // startActivity returned without throwing; a logging failure does not undo the
                    // launch.
                    try {
                                /*           Code for audit event start                  */
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", params);
                                /*            Code for audit event end                    */

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



     /*                                                 Request Category                                                      */
        requestCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Uses the fragment's own startActivity, which needs the fragment to be
                    // attached, unlike the getContext().startActivity calls in other handlers.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);

                    try {
                                /*           Code for audit event start                  */
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", params);
                                /*            Code for audit event end                    */

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

       /*                                                 Notifications                                                      */
        autoMay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current flag with a default of true, so the first click on a fresh
                // install turns notifications off; each later click flips the value and its label
                // together.
                if (!prefs.getBoolean("notification", true)) {
                    notificationStatus.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();
                    // The log shows the value just written, because apply updates the in-memory
                    // value before returning.
                    Log.d("notificatonis", "f "+prefs.getBoolean("notification", true));
                } else if(prefs.getBoolean("notification", true)) {
                    notificationStatus.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis", "t "+prefs.getBoolean("notification", true));

                }
                Log.d("clickedcard","notification");
            }
        });

    /*                                                    ChangeTags                                                       */
        changePrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs","changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



     /*                                                 Show language                                                    */
        try {
            // Visibility is settled by the "multiplelanguages" check that follows; with that flag
            // unset the language card is hidden.
            changelanguage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (prefs.getBoolean("multiplelanguages", false)) {
            changelanguage.setVisibility(View.VISIBLE);
        } else {
            changelanguage.setVisibility(View.GONE);
        }

        changelanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // As with the request-category card, the event is logged only after the launch
                    // returned without an exception.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try {
                                    /*           Code for audit event start                  */
                        Bundle params = new Bundle();
                        params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", params);
                                    /*            Code for audit event end                    */
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });



     /*                                                 Onclick LIstener for PRIVACY POLICY                                                      */

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Privacy policy and terms open the same activity; only the extra key,
                    // "privacy" here and "termsofuse" below, differs between the two cards.
                    Intent intent=new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy","privacy");
                    startActivity(intent);
                    Log.d("clickedcard","pirvacy policy");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    /*                                                   Onclick Listener for TERMS OF USE                                                       */

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse","termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard","terms of use");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    /*                                                 FAVOURITES                                                       */

        faves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Starts FavoriteActivity through the host activity; if the fragment is
                    // detached, getActivity is null and the resulting exception is caught and
                    // printed.
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });


    /*                                                 Onclick Listener for TELL FRIENDS                                                      */

        tellfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard","tell friends");
                    // Sends a plain-text share whose body is the store page link built from this
                    // package name; the subject doubles as the chooser title.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String subject = "Enjoy this awesome app";
                    String appLink = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                    startActivity(Intent.createChooser(shareIntent, subject));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


       /*                                                 Rate App                                                    */
        rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard","rate app");
                    // The toast is shown before the store launch, so it appears even if no app can
                    // open either link.
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in its own task, so returning lands back on this
                    // screen.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // With no app for the market scheme, the same page opens as an https link,
                        // which a browser can handle.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


       /*                                                 Know More Apps                                                      */
        moreApps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Opens the developer's store page as a plain link; if no app can handle it,
                    // the exception is printed and the log line below still runs.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("clickedcard","more apps");
            }
        });

        try {
            // Each card gets its own getDrawable call rather than one shared object, since a
            // Drawable keeps per-view state such as its bounds and callback.
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            terms.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellfriend.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            requestCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreApps.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            rate.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            faves.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            changeTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            ketorecipe.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            try {
                // This call has its own catch for a missing ripple resource; failures on the
                // earlier cards go to the outer catch and skip the ripples not yet set.
                autoMay.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The same view stays in rootView, which every listener above reaches through the fields
        // that reference it.
        return rootView;
    }


}
