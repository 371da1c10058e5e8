package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What the guidance screens show, written by RouteThread and copied to GameSettings.sink for the
 * screens to read. Each setter records a changed value in dirtyBits so a screen redraws only what
 * changed: 0x1 type, 0x2 label, 0x4 text, 0x8 height, 0x10 rowIndex, 0x20 column, 0x40 width,
 * 0x80 spacing, 0x100 fontSize, 0x200 flags, 0x400 hint, 0x800 primary and secondary, 0x1000 icon,
 * 0x2000 index. -1 (or null) marks an unset value.
 */
public final class RenderState
{
	public int dirtyBits;
	/** 0 guidance, 3 a plain message (hint), 4 an alert. */
	public byte type;
	public Image icon;
	public String label;
	public String text;
	public int column;
	public int rowIndex;
	public int width;
	public int height;
	public int spacing;
	public int flags;
	public int fontSize;
	public String hint;
	public int primary;
	public int secondary;
	public int index;
	public boolean visible;
	public boolean enabled;

	public RenderState()
	{
		this.column = -1;
		this.rowIndex = -1;
		this.width = -1;
		this.height = -1;
		this.spacing = -1;
		this.flags = -1;
		this.fontSize = -1;
		this.primary = -1;
		this.secondary = -1;
		this.index = -1;
	}

	public final void clearDirtyBits()
	{
		this.dirtyBits = 0;
	}

	private static boolean same(final String a, final String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public final void setType(final byte type)
	{
		if (this.type != type)
		{
			this.type = type;
			this.dirtyBits |= 0x1;
		}
	}

	public final void setLabel(final String label)
	{
		if (!same(this.label, label))
		{
			this.label = label;
			this.dirtyBits |= 0x2;
		}
	}

	public final String getLabel()
	{
		return this.label;
	}

	public final void setText(final String text)
	{
		if (!same(this.text, text))
		{
			this.text = text;
			this.dirtyBits |= 0x4;
		}
	}

	public final void setColumn(final int column)
	{
		if (this.column != column)
		{
			this.column = column;
			this.dirtyBits |= 0x20;
		}
	}

	public final int getColumn()
	{
		return this.column;
	}

	public final int getRowIndex()
	{
		return this.rowIndex;
	}

	public final void setWidth(final int width)
	{
		if (this.width != width)
		{
			this.width = width;
			this.dirtyBits |= 0x40;
		}
	}

	public final void setSpacing(final int spacing)
	{
		if (this.spacing != spacing)
		{
			this.spacing = spacing;
			this.dirtyBits |= 0x80;
		}
	}

	public final void setFontSize(final int fontSize)
	{
		if (this.fontSize != fontSize)
		{
			this.fontSize = fontSize;
			this.dirtyBits |= 0x100;
		}
	}

	public final void setHint(final String hint)
	{
		if (!same(this.hint, hint))
		{
			this.hint = hint;
			this.dirtyBits |= 0x400;
		}
	}

	/** Sets the manoeuvre (primary, -1 none) and its distance or count (secondary). */
	public final void setValues(final int primary, final int secondary)
	{
		if (this.primary != primary || this.secondary != secondary)
		{
			this.primary = primary;
			this.secondary = secondary;
			this.dirtyBits |= 0x800;
		}
	}

	public final int getPrimary()
	{
		return this.primary;
	}

	public final void setIcon(final Image icon)
	{
		if (this.icon != icon)
		{
			this.icon = icon;
			this.dirtyBits |= 0x1000;
		}
	}

	public final void setIndex(final int index)
	{
		if (this.index != index)
		{
			this.index = index;
			this.dirtyBits |= 0x2000;
		}
	}

	public final int getIndex()
	{
		return this.index;
	}
}
