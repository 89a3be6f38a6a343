/**
 * Mutable holder for three strings, date, div and content, written and read through plain
 * accessors without checks; fields left unset read back as null.
 */
public class ScoreListData
{
    private String mContent;
    private String mDate;
    private String mDiv;

    public void setDate(String date)
    {
        mDate = date;
    }
    public void setDiv(String div)
    {
        mDiv = div;
    }
    public void setContent(String content)
    {
        mContent = content;
    }

    public String getDate()
    {
        return mDate;
    }
    public String getContent()
    {
        return this.mContent;
    }
    public String getDiv()
    {
        return this.mDiv;
    }
}
