/*
 * Stand-in: MicroEmulator has no handler for btspp:// URLs. It looks one up as
 * org.microemu.cldc.<scheme>.Connection; this one hands the URL to BlueCove's connector.
 */
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation {
	public javax.microedition.io.Connection openConnection(final String a_name, final int a_mode, final boolean a_timeouts)
			throws IOException {
		return MicroeditionConnector.open(a_name, a_mode, a_timeouts);
	}
}
