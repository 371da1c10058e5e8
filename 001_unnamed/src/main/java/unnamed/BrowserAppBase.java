/*
 * Adapts a Screen2 to the Navigator calls. Labels, input handling, text display and going back are
 * delegated to the Screen2, while navigation, loading, recording and home actions go to the
 * activity from getActivity. A parameter table holding the main page, base URL and main-page
 * parameters is built in the constructor and rebuilt by getTable if it is null. Subclasses supply
 * openStream, which loadImage decodes into an Image.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public abstract class BrowserAppBase extends ActivityBase implements Navigator
{
	private Hashtable params;
	
	private Screen2 context;

	private String mainPage;

	private String baseUrl;

	public BrowserAppBase(Screen2 activity, String mainPage, String baseUrl)
	{
		super(activity.getLabel(6));
		this.labels = activity.getLabels();
		this.context = activity;
		this.mainPage = mainPage;
		this.baseUrl = baseUrl;
		this.params = initParams();
	}

	/**
	 * Assigns the params field as well as returning it, so getTable can call it for its side
	 * effect alone.
	 */
	private Hashtable initParams()
	{
		params = new Hashtable();
		params.put("mainPage", mainPage);
		params.put("base_url", baseUrl);
		params.put("mainPageParams", context.getMainPageParams());
		return params;
	}
	
	protected abstract InputStream openStream(String url);

	public final void handleCommand(Command command)
	{
		if(command == backCommand)
		{
			context.goBack();
		}
	}

	public final Hashtable getTable()
	{
		if(params == null)
		{
			initParams();
		}
		return params;
	}

	public final String getLabel(int index)
	{
		return context.getLabel(index);
	}

	public final boolean handleInput(String target)
	{
		return context.handleInput(target);
	}

	public final void showText(String text)
	{
		context.showText(text);
	}

	public void open(String target, boolean disableScrollbar, boolean showMenu)
	{
		getActivity().navigate(target, disableScrollbar, showMenu);
	}

	public final void setVisible(boolean visible)
	{
		getActivity().setRecording(visible);
	}

	public final void stop()
	{
		getActivity().cancelLoad();
	}

	public final void close()
	{
		getActivity().closeNavigation(false);
	}

	public final void setBusy(boolean busy)
	{
		getActivity().setHomeRequested(busy);
	}

	/**
	 * An IOException while decoding yields null. Afterwards the stream is closed whenever
	 * openStream returned one, and close failures are ignored.
	 */
	public final Image loadImage(String imageUrl)
	{
		Image image = null;
		InputStream stream = openStream(imageUrl);
		try
		{
			image = Image.createImage(stream);
		}
		catch(IOException ioex)
		{
		}
		finally
		{
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(IOException ioex)
				{
				}
			}
		}
		return image;
	}

	public final void start()
	{
		getActivity().goHome();
	}
}
