/*
 * Text field whose subtitle is shown as asterisks of the same length, so "abc" displays as "***".
 * A null subtitle stays null, and 65536 is passed as the fourth constructor argument.
 */
package unnamed;

public final class MaskedTextField extends TextFieldItem
{

    public MaskedTextField(String label, String value, String hint, WidgetModel settings)
    {
        super(label, value, hint, 65536, settings);
    }

    protected final String getSubtitle()
    {
        if (subtitle != null)
        {
            StringBuffer buffer = new StringBuffer(subtitle.length());
            for (int i = 0; i < subtitle.length(); i++)
            {
                buffer.append('*');
            }
            return buffer.toString();
        }
        else
        {
            return subtitle;
        }
    }
}
