package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A named, typed parameter of a screen together with its value.
 */
public final class ScreenParameter implements XmlHandler {
	/** The name of this parameter */
	public String name;
	/** The value of this parameter */
	public Object value=null;
	public byte type;

	public ScreenParameter() {
		type=-1;
		name=new String("");
	}
		
	/***************************************************************************
	 * Communication
	 **************************************************************************/

	public final void write(DataOutputStream out, boolean includeFields) throws IOException {
		// A parameter whose value is still null writes nothing, not even its name, so a reader
		// must not expect one entry per parameter.
		if(value!=null) {
			out.writeUTF(name);
			out.writeByte(type);
			// Type codes: 0 int, 1 boolean, 2 short, 3 byte, 4 UTF string, 5 list item; any other
			// code writes the name and type with no value after them.
			if(type==1)
				out.writeBoolean(((Boolean)value).booleanValue());
			else if(type==0)
				out.writeInt(((Integer)value).intValue());
			else if(type==3)
				out.writeByte(((Byte)value).byteValue());
			else if(type==2)
				out.writeShort(((Short)value).shortValue());
			else if(type==4)
				out.writeUTF((String)value);
			else if(type==5)
				((AbstractPlace)value).writeAllFields(out,includeFields,!includeFields);
		}
	}

	/***************************************************************************
	 * Loading/Saving
	 **************************************************************************/

	/**
	 * Load data for this screen parameter from a Hashtable.
	 * This includes the name and type that we are storing.
	 * @param data The hashtable containing the name and the type
	 */
	public final void loadFromTable(Hashtable data) {
		// each screen-parameter has a name and a type
		if((data.containsKey("name")) && (data.containsKey("type"))) {
			// Registers for logger callbacks so that a later "screenparameter" event can fill in
			// the value according to the type parsed here.
			XmlParser.addListener(this);
			String v, key;
			Enumeration keys = data.keys();
			while(keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				v = (String) data.get(key);
					
				// if the key is name then set the name
				if(key.equals("name")) {
					// Names are stored lower-case, so lookups by name must lower-case their key
					// too.
					name = v.toLowerCase();
				}
				else if(key.equals("type")) {
					// Throws NumberFormatException if the type text is not a number in byte range.
					type=Byte.parseByte(v);
				}
			}
		}
	}

	public final void onResult(String action, Hashtable data) { }

	public final void onDone() {}

	public final void onMessage(String message) {
		if(message.equals("screenparameter")) {
			// A "screenparameter" message ends listening for this parameter.
			XmlParser.clearListener();
		}
	}

	public final void onEvent(String event, String id) {
                if (event.equals("screenparameter")) {
                                // The event id is parsed by the type set at load time; a malformed
                                // number throws NumberFormatException, and type 5 or an unknown
                                // type leaves no usable value.
                                switch(type) {
                                case 0:
                                        value=new Integer(Integer.parseInt(id));
                                        break;
                                case 1:
                                        // Any text other than "true", in any case, gives false.
                                        value=new Boolean(id.equalsIgnoreCase("true"));
                                        break;
                                case 2:
                                        value=new Short(Short.parseShort(id));
                                        break;
                                case 3:
                                        value=new Byte(Byte.parseByte(id));
                                        break;
                                case 4:
                                        value=id;
                                        break;
                                case 5:
                                        value=null;
                                        break;
                                default:
                                }
                }
        }
}
