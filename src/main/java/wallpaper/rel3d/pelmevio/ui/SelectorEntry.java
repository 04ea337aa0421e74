/*
 * Immutable data for one selector row: the texts and icon that SelectorAdapter shows, and the
 * value string that SelectorItemClickListener returns when the row is picked.
 */
package wallpaper.rel3d.pelmevio.ui;

public final class SelectorEntry
{
    private final String title;
    private final String subtitle;
    @SuppressWarnings("unused")
    private final boolean enabled;
    private final int  iconResId;
    /**
     * Sent back under the "value" extra and not shown in the row.
     */
    private final String value;

    public SelectorEntry(String title, String subtitle, boolean enabled, int iconResId, String value)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.iconResId = iconResId;
        this.value = value;
    }

    public String getTitle()
    {
        return this.title;
    }
    public String getSubtitle()
    {
        return this.subtitle;
    }
    public int getIconResId()
    {
        return this.iconResId;

    }
    public String getValue()
    {
        return this.value;
    }
}
