/*
 * Checks NotificationUtil's parsing of push strings with plain static calls: the first two
 * characters are the type, 10 to 13 give a fixed title with the rest as body, 00 is a widget
 * update, and any other prefix keeps the whole string under the app's name.
 */
package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NotificationUtilTest {

	@Test
	public void eachPrefixGivesItsTitleAndTheMessageBody() {
		String[][] casi = { { "10Pressa: olio alto", "Anomalia" }, { "11Pressa: olio alto", "Rientro anomalia" },
				{ "12Pressa: olio alto", "Impianto online" }, { "13Pressa: olio alto", "Impianto offline" } };
		for (String[] c : casi) {
			assertEquals(c[0].substring(0, 2), NotificationUtil.getNotificationType(c[0]));
			assertEquals(c[1], NotificationUtil.getNotificationTitle(c[0]));
			assertEquals("Pressa: olio alto", NotificationUtil.getNotificationMessage(c[0]));
		}
		// an unknown prefix keeps the whole message under the app's name
		assertEquals("Rilheva", NotificationUtil.getNotificationTitle("99Pressa"));
		assertEquals("99Pressa", NotificationUtil.getNotificationMessage("99Pressa"));
	}

	@Test
	public void widgetUpdateCarriesOnlineOfflineAnomalyCounts() {
		// After the 00 prefix come the counts 12, 3 and 45 joined by underscores, read as online,
		// offline and anomaly.
		String m = "0012_3_45";
		assertEquals("Aggiornamento", NotificationUtil.getNotificationTitle(m));
		assertEquals("12 impianti online, 3 impianti offline, 45 impianti in anomalia", NotificationUtil.getNotificationMessage(m));
		assertEquals(12, NotificationUtil.getOnlineOnWidget(m));
		assertEquals(3, NotificationUtil.getOfflineOnWidget(m));
		assertEquals(45, NotificationUtil.getAnomalyOnWidget(m));
		// not three counts: the generic text
		assertEquals("aggiornamento", NotificationUtil.getNotificationMessage("0012_3"));
	}
}
