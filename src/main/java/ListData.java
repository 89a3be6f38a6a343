/**
 * Plain mutable holder for four strings, a date, a div, a content and a status, with one setter
 * and one getter each; nothing is validated, so any field never set reads back as null.
 */
public class ListData
{
    private String mContent;
    private String mDate;
    private String mDiv;
    private String mStatus;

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
    public void setStatus(String status)
    {
        mStatus = status;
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
    public String getStatus()
    {
        return this.mStatus;
    }
}
