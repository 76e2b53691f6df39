/*
 * Decodes push notification strings whose first two characters name the kind: a widget update or
 * one of four plant events. The type prefix drives the title, the text shown and the toast that
 * combines them. The widget helpers split the rest of a "00" message on underscores into online,
 * offline and anomaly counts.
 */
package it.xeo4.rilheva;

public class NotificationUtil {
		/*
		 * Prefissi del messaggio di notifica:
		 * 			00....		(aggiornamento del widget)
		 * 			10....		(notifica di anomalia)
		 * 			11....		(notifica di rientro anomalia)
		 * 			12....		(notifica di impianto online)
		 * 			13....		(notifica di impianto offline)
		 */
		public static final String MSG_AGGIORNAMENTO_WIDGET="00";
		private static final String MSG_NOTIFICA_ANOMALIA="10";
		private static final String MSG_NOTIFICA_RIENTRO_ANOMALIA="11";
		private static final String MSG_NOTIFICA_IMPIANTO_ONLINE="12";
		private static final String MSG_NOTIFICA_IMPIANTO_OFFLINE="13";
		
		/**
		 * Event messages lose their two-character prefix, e.g. "10Pump down" gives "Pump down"; a
		 * prefix outside the five known ones returns the whole message unchanged.
		 */
		public final static String getNotificationMessage(String message){
			String msg = message;
			String tipo = getNotificationType(message);
			
			if (tipo.equals(MSG_AGGIORNAMENTO_WIDGET))
				msg = getMessageUpdateWidget(message);
			else if(tipo.equals(MSG_NOTIFICA_ANOMALIA)||tipo.equals(MSG_NOTIFICA_RIENTRO_ANOMALIA)||tipo.equals(MSG_NOTIFICA_IMPIANTO_ONLINE)||tipo.equals(MSG_NOTIFICA_IMPIANTO_OFFLINE))
				msg = message.substring(tipo.length());
			return msg;
		}
		
		public final static String getNotificationType(String message){
			// The type is always the first two characters, the length of "00", so the message must
			// have at least two characters.
			return message.substring(0,MSG_AGGIORNAMENTO_WIDGET.length());
		}
		
		public final static String getNotificationTitle(String message){
			String tipo = getNotificationType(message);
			// Unknown prefixes keep this default title.
			String titolo = "Rilheva";
			if(tipo.equals(MSG_AGGIORNAMENTO_WIDGET))
				titolo = "Aggiornamento";
			else if(tipo.equals(MSG_NOTIFICA_ANOMALIA))
				titolo = "Anomalia";
			else if(tipo.equals(MSG_NOTIFICA_RIENTRO_ANOMALIA))
				titolo = "Rientro anomalia";
			else if(tipo.equals(MSG_NOTIFICA_IMPIANTO_ONLINE))
				titolo = "Impianto online";
			else if(tipo.equals(MSG_NOTIFICA_IMPIANTO_OFFLINE))
				titolo = "Impianto offline";
			
			return titolo;
		}
		
		public final static String getNotificationToastMessage(String message){
			// E.g. "10Pump down" yields the title "Anomalia", a colon, a line break and then "Pump
			// down".
			return getNotificationTitle(message)+":\n"+getNotificationMessage(message);
		}
		
		/*
		 * Costruisce il messaggio di notifica per l'aggiornamento del widget.
		 * 
		 * Dopo il prefisso 00 il messaggio ha la forma AA_BB_CC dove:
		 * AA-->impianti online
		 * BB-->impianti offline
		 * CC-->impianti in anomalia
		 * (prende in input il messaggio completo, compreso il prefisso 00)
		 */
		public final static String getMessageUpdateWidget(String message){
			String msg = "aggiornamento";
			
			String[] valuesUpdateWidget = message.substring(getNotificationType(message).length()).split("_");
	    	// E.g. "0012_3_1" gives "12 impianti online, 3 impianti offline, 1 impianti in
	    	// anomalia"; any other field count falls back to "aggiornamento".
	    	if (valuesUpdateWidget.length==3)
	    		msg = valuesUpdateWidget[0]+" impianti online, "+valuesUpdateWidget[1]+" impianti offline, "+valuesUpdateWidget[2]+" impianti in anomalia";
			
			return msg;
		}

		public final static int getOnlineOnWidget(String message){
			String[] valuesUpdateWidget = message.substring(getNotificationType(message).length()).split("_");
			// Unlike the text builder, there is no field-count check here: fewer than three
			// fields, or a non-numeric field, throws. Trim allows spaces, e.g. "00 4_2_0" gives 4.
			return Integer.valueOf(valuesUpdateWidget[0].trim());
		}
		
		public final static int getOfflineOnWidget(String message){
			String[] valuesUpdateWidget = message.substring(getNotificationType(message).length()).split("_");
			return Integer.valueOf(valuesUpdateWidget[1].trim());
		}
		
		public final static int getAnomalyOnWidget(String message){
			String[] valuesUpdateWidget = message.substring(getNotificationType(message).length()).split("_");
			return Integer.valueOf(valuesUpdateWidget[2].trim());
		}
}
