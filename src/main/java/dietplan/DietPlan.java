/*
 * A plain data holder: its public fields are set once by the constructor and then read directly by
 * the adapters, with no checks, so any field may be null.
 */
package dietplan;

import java.util.ArrayList;

// One diet plan of the plan list ({"home":{"plans":[…]}}), for DietListFragment and TrackingFragment.
public class DietPlan {
    public String name;
    /**
     * openPlan sends this, not the app's own package, as the "appName" extra.
     */
    public String packageName;
    public String coverImage;
    public String description;
    public String badge;
    public String about;
    public String quote;
    /**
     * DietPlanAdapter joins these with " · " into one line, which needs a non-null list.
     */
    public ArrayList<String> goals;
    public String json;

    public DietPlan(String name, String packageName, String coverImage, String description, String badge,
                    String about, String quote, ArrayList<String> goals, String json) {
        this.name = name;
        this.packageName = packageName;
        this.coverImage = coverImage;
        this.description = description;
        this.badge = badge;
        this.about = about;
        this.quote = quote;
        this.goals = goals;
        this.json = json;
    }
}
