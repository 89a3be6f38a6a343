/**
 * Holds one day's menu as four independent strings, a date plus morning, lunch and dinner text,
 * each set and read through its own accessor with no checks, so unset fields read back as null.
 */
public class FoodListData {
    private String dinnerFood;
    private String fDate;
    private String lunchFood;
    private String morningFood;

    public void setFoodDate(String date) {
        fDate = date;
    }

    public void setMorningFood(String Food) {
        morningFood = Food;
    }

    public void setLunchFood(String Food) {
        lunchFood = Food;
    }

    public void setDinnerFood(String Food) {
        dinnerFood = Food;
    }

    public String getFoodDate() {
        return fDate;
    }

    public String getMorningFood() {
        return morningFood;
    }

    public String getLunchFood() {
        return lunchFood;
    }
    public String getDinnerFood() {
        return dinnerFood;
    }
}
