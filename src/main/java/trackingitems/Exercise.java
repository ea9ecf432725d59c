/*
 * A plain holder filled once through the constructor; ExerciseAdapter reads its fields directly to
 * build a row and to decide whether that row is locked.
 */
package trackingitems;

// One meal of a diet-plan day (pref dietPlanData, "exercises"); premiumLocked when the day needs premium.
public class Exercise {
    public String title;
    public String _id;
    /**
     * An int placed into the item_exercise_info format, ahead of serves.
     */
    public int duration;
    public String name;
    public String img;
    public String code;
    public String serves;
    /**
     * The nutrition values stay as text and are passed unchanged to the item_exercise_nutrition
     * format.
     */
    public String cal;
    public String carb;
    public String fat;
    public String prot;
    public boolean premiumLocked;

    public Exercise(String title, String _id, int duration, String name, String img, String code, String serves,
                    String cal, String carb, String fat, String prot, boolean premiumLocked) {
        this.title = title;
        this._id = _id;
        this.duration = duration;
        this.name = name;
        this.img = img;
        this.code = code;
        this.serves = serves;
        this.cal = cal;
        this.carb = carb;
        this.fat = fat;
        this.prot = prot;
        this.premiumLocked = premiumLocked;
    }
}
