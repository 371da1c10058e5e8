/*
 * Sends one SMS text message on its own thread and reports the outcome to the owning
 * SmsConnection. finishSend gets null on success or the exception on failure, together with the
 * shortCode flag. Whatever happens, the finally block checks screen 211 and clears the owner's
 * dirty flag if a retry is pending.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {

    private final SmsConnection owner;
    private final boolean shortCode;
    private final String address;
    private final String text;

    SmsSender(SmsConnection owner, boolean shortCode, String address, String text) {
        this.owner = owner;
        this.shortCode = shortCode;
        this.address = address;
        this.text = text;
    }


    public final void run() {
    	SyncController screen;
    	
        try {
        	final String url;
        	MessageConnection smsconn;
        	TextMessage smsg;

            if (shortCode)
                url = "sms://" + address;
            else
                url = new StringBuffer().append("sms://").append(address).append(":").append(16792).toString();

            smsconn = (MessageConnection) Connector.open(url);
            try {
                smsg = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
                // The message address reuses the connection URL, port suffix included.
                smsg.setAddress(url);
                smsg.setPayloadText(text);
                smsconn.send(smsg);
            }
            catch (Exception sendEx) {
                try {
                    smsconn.close();
                }
                catch (Exception closeEx) {
                }
                throw sendEx;
            }
            smsconn.close();

            SmsConnection.finishSend(owner, null, shortCode);
        }
        catch (Exception ex) {
            SmsConnection.finishSend(owner, ex, shortCode);
        }
        finally {
	        // Runs after both the success and the failure report, so the retry check always
	        // follows the finishSend call.
	        screen = (SyncController) ((GameController) owner.owner).getGameScreen(211);
	        if(screen.connecting) {
	        	owner.owner.setDirty(false);
	        }
	    }
    }
}
