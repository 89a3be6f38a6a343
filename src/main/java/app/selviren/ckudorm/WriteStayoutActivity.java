package app.selviren.ckudorm;

/** The site's stay-out application page, shown as FixActivity shows the repair form. */
public class WriteStayoutActivity extends FixActivity {
    {
        url = "https://dorm.cku.ac.kr/mypage/?code=070200&mode=W";
    }
}
