/*
 * Client of the Rilheva web service. Every call is one web method of the same name at
 * http://SERVER/rilhevaapp/datarequest.asmx (SERVER from the MYPREFS setting "SERVER"), sent as
 * SOAP 1.2 with kSOAP2 the way RilhevaAppWidgetProvider does it. The child elements of a result
 * are named as the fields of the beans in datasource/. A text value the service leaves out reaches
 * the bean as the text "null". Object results are null when the server can't be reached or
 * answers something else; list results are then empty.
 */
package it.xeo4.rilheva;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import it.xeo4.rilheva.datasource.DataLoginResponse;
import it.xeo4.rilheva.datasource.DataRegistri;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.ImpiantoAnomalie;
import it.xeo4.rilheva.datasource.Periferica;
import it.xeo4.rilheva.datasource.RispostaImpianti;
import it.xeo4.rilheva.datasource.RispostaPeriferica;
import it.xeo4.rilheva.datasource.RispostaRegistri;
import it.xeo4.rilheva.datasource.RispostaSegnale;
import it.xeo4.rilheva.datasource.RispostaSiti;
import it.xeo4.rilheva.datasource.Segnale;
import it.xeo4.rilheva.datasource.Sito;

import java.util.ArrayList;
import java.util.UUID;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SynchroHelper {

	SharedPreferences sp;
	String server;

	public SynchroHelper(Context context) {
		sp = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
		server = sp.getString("SERVER", "server.example");
	}

	public DataLoginResponse LoginEx(String codAzienda, String username, String password) {
		// this install's guid, made once
		String myToken = sp.getString("MYTOKEN", "");
		if (myToken.equals("")) {
			myToken = UUID.randomUUID().toString();
			sp.edit().putString("MYTOKEN", myToken).commit();
		}
		try {
			SoapObject o = (SoapObject) chiama("LoginEx", "codiceCliente", codAzienda, "codiceUtente", username, "password", password, "myToken", myToken);
			DataLoginResponse res = new DataLoginResponse();
			res.setStato(intero(o, "stato"));
			res.setTokenGuid(testo(o, "tokenGuid"));
			res.setError(testo(o, "error"));
			return res;
		} catch (Exception e) {
			return null;
		}
	}

	public void SetDevice(String tokenGuid, String registrationId, int notificheAnomalia,
			int notificheRientroAnomalia, int notificheImpiantoOnline, int notificheImpiantoOffline) {
		chiama("SetDevice", "tokenGuid", tokenGuid, "registrationId", registrationId, "notificheAnomalia", notificheAnomalia,
				"notificheRientroAnomalia", notificheRientroAnomalia, "notificheImpiantoOnline", notificheImpiantoOnline,
				"notificheImpiantoOffline", notificheImpiantoOffline);
	}

	public RispostaSiti CaricaSiti(String token, int cdSito) {
		try {
			SoapObject o = (SoapObject) chiama("CaricaSiti", "tokenGuid", token, "cdSito", cdSito);
			RispostaSiti ris = new RispostaSiti();
			ris.setStato(intero(o, "stato"));
			ris.setError(testo(o, "error"));
			if (o.hasProperty("sitoPadre"))
				ris.setSitoPadre(sito((SoapObject) o.getProperty("sitoPadre")));
			ArrayList<Sito> figli = new ArrayList<Sito>();
			for (SoapObject s : lista(o, "sitiFigli"))
				figli.add(sito(s));
			ris.setSitiFigli(figli);
			return ris;
		} catch (Exception e) {
			return null;
		}
	}

	public RispostaImpianti CaricaImpianti(String token, int cdSito, int filtro, boolean b) {
		try {
			SoapObject o = (SoapObject) chiama("CaricaImpianti", "tokenGuid", token, "cdSito", cdSito, "filtro", filtro, "conAnomalie", b);
			RispostaImpianti ris = new RispostaImpianti();
			ris.setStato(intero(o, "stato"));
			ris.setErrore(testo(o, "errore"));
			ris.setImpiantiOnline(intero(o, "impiantiOnline"));
			ris.setImpiantiOffline(intero(o, "impiantiOffline"));
			ris.setImpiantiInAnomalia(intero(o, "impiantiInAnomalia"));
			ArrayList<Impianto> impianti = new ArrayList<Impianto>();
			for (SoapObject i : lista(o, "impianti"))
				impianti.add(impianto(i));
			ris.setImpianti(impianti);
			return ris;
		} catch (Exception e) {
			return null;
		}
	}

	/** The plant's peripherals; their signals come from CaricaSegnali (by cdPeriferica). */
	public RispostaPeriferica CaricaPeriferiche(String token, String cdImei) {
		try {
			SoapObject o = (SoapObject) chiama("CaricaPeriferiche", "tokenGuid", token, "cdImei", cdImei);
			RispostaPeriferica ris = new RispostaPeriferica();
			ris.setStato(intero(o, "stato"));
			ris.setError(testo(o, "error"));
			ris.setCdCustom(testo(o, "cdCustom"));
			ArrayList<Periferica> periferiche = new ArrayList<Periferica>();
			for (SoapObject p : lista(o, "elenco_periferiche")) {
				Periferica per = new Periferica();
				per.setCdPeriferica(intero(p, "cdPeriferica"));
				per.setVlOrdine(intero(p, "vlOrdine"));
				per.setDePeriferica(testo(p, "dePeriferica"));
				per.setFlInErrore(vero(p, "flInErrore"));
				per.setDeErrore(testo(p, "deErrore"));
				periferiche.add(per);
			}
			ris.setElenco_periferiche(periferiche);
			return ris;
		} catch (Exception e) {
			return null;
		}
	}

	/** The plant's signals with their current values, the last update and whether it is late. */
	public RispostaSegnale CaricaSegnali(String token, String cdImei) {
		try {
			return rispostaSegnale((SoapObject) chiama("CaricaSegnali", "tokenGuid", token, "cdImei", cdImei));
		} catch (Exception e) {
			return null;
		}
	}

	public ArrayList<RispostaSegnale> RilhevaStoricoMODBUSTabella(String token, String idreg0,
			String idreg1, String idreg2, String idreg3, String dataInizio, String dataFine) {
		return storico(chiama("RilhevaStoricoMODBUSTabella", "tokenGuid", token, "idreg0", idreg0, "idreg1", idreg1,
				"idreg2", idreg2, "idreg3", idreg3, "dataInizio", dataInizio, "dataFine", dataFine));
	}

	public ArrayList<RispostaSegnale> RilhevaStoricoSTANDARDTabella(String token, String imei,
			String per0, String ing0, String per1, String ing1, String per2, String ing2, String per3,
			String ing3, String dataInizio, String dataFine) {
		return storico(chiama("RilhevaStoricoSTANDARDTabella", "tokenGuid", token, "imei", imei, "per0", per0, "ing0", ing0,
				"per1", per1, "ing1", ing1, "per2", per2, "ing2", ing2, "per3", per3, "ing3", ing3,
				"dataInizio", dataInizio, "dataFine", dataFine));
	}

	/** The file name of the chart the server drew, to be read under ChartImages/. */
	public String RilhevaStoricoMODBUSGrafico(String token, String idreg1, String idreg2,
			String dataInizio, String dataFine, String w, String h) {
		Object o = chiama("RilhevaStoricoMODBUSGrafico", "tokenGuid", token, "idreg1", idreg1, "idreg2", idreg2,
				"dataInizio", dataInizio, "dataFine", dataFine, "w", w, "h", h);
		return o == null ? null : o.toString();
	}

	public String RilhevaStoricoSTANDARDGrafico(String token, String imei, String per1, String per2,
			String ing1, String ing2, String dataInizio, String dataFine, String w, String h) {
		Object o = chiama("RilhevaStoricoSTANDARDGrafico", "tokenGuid", token, "imei", imei, "per1", per1, "per2", per2,
				"ing1", ing1, "ing2", ing2, "dataInizio", dataInizio, "dataFine", dataFine, "w", w, "h", h);
		return o == null ? null : o.toString();
	}

	/** "0" first on success, else an error code and its message. */
	public ArrayList<String> RilhevaWriteRegister(String token, int idRegistroD, String valore) {
		return stringhe(chiama("RilhevaWriteRegister", "tokenGuid", token, "idRegistroD", idRegistroD, "valore", valore));
	}

	public ArrayList<String> RilhevaWriteDigital(String token, String imei, int cdPeriferica,
			int cdIngresso, String valore) {
		return stringhe(chiama("RilhevaWriteDigital", "tokenGuid", token, "imei", imei, "cdPeriferica", cdPeriferica,
				"cdIngresso", cdIngresso, "valore", valore));
	}

	public RispostaRegistri GetValoriRegistri(String token, int idRegistroD) {
		try {
			SoapObject o = (SoapObject) chiama("GetValoriRegistri", "tokenGuid", token, "idRegistroD", idRegistroD);
			RispostaRegistri ris = new RispostaRegistri();
			ris.setStato(intero(o, "stato"));
			ris.setError(testo(o, "error"));
			ArrayList<DataRegistri> registri = new ArrayList<DataRegistri>();
			for (SoapObject r : lista(o, "registri")) {
				DataRegistri reg = new DataRegistri();
				reg.setDescription(testo(r, "description"));
				reg.setValore(Double.parseDouble(testo(r, "valore")));
				registri.add(reg);
			}
			ris.setRegistri(registri);
			return ris;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Calls the web method with the parameters given as name, value, name, value...; returns its
	 * result (a SoapObject or a SoapPrimitive), or null on any failure.
	 */
	private Object chiama(String metodo, Object... parametri) {
		String NAMESPACE = "http://" + server + "/";
		String URL = "http://" + server + "/rilhevaapp/datarequest.asmx";
		SoapObject request = new SoapObject(NAMESPACE, metodo);
		for (int i = 0; i < parametri.length; i += 2) {
			PropertyInfo pi = new PropertyInfo();
			pi.setName((String) parametri[i]);
			pi.setValue(parametri[i + 1]);
			request.addProperty(pi);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(NAMESPACE + metodo, envelope);
			return envelope.getResponse();
		} catch (Exception e) {
			Log.e("SynchroHelper", metodo + ": " + e);
			return null;
		}
	}

	private ArrayList<RispostaSegnale> storico(Object o) {
		ArrayList<RispostaSegnale> righe = new ArrayList<RispostaSegnale>();
		try {
			for (SoapObject r : figli(o))
				righe.add(rispostaSegnale(r));
		} catch (Exception e) {
			righe.clear();
		}
		return righe;
	}

	private ArrayList<String> stringhe(Object o) {
		ArrayList<String> valori = new ArrayList<String>();
		if (o instanceof SoapObject)
			for (int i = 0; i < ((SoapObject) o).getPropertyCount(); i++)
				valori.add(((SoapObject) o).getProperty(i).toString());
		return valori;
	}

	private RispostaSegnale rispostaSegnale(SoapObject o) {
		RispostaSegnale ris = new RispostaSegnale();
		ris.setStato(intero(o, "stato"));
		ris.setErrore(testo(o, "errore"));
		ris.setCdCustom(testo(o, "cdCustom"));
		ris.setDtLastUpd(testo(o, "dtLastUpd"));
		ris.setFlInRitardo(vero(o, "flInRitardo"));
		ArrayList<Segnale> segnali = new ArrayList<Segnale>();
		for (SoapObject s : lista(o, "segnali"))
			segnali.add(segnale(s));
		ris.setSegnali(segnali);
		return ris;
	}

	private Sito sito(SoapObject o) {
		Sito s = new Sito();
		s.setCdSito(testo(o, "cdSito"));
		s.setDescrizione(testo(o, "descrizione"));
		s.setPathSito(testo(o, "pathSito"));
		s.setImpiantiOnline(intero(o, "impiantiOnline"));
		s.setImpiantiOffline(intero(o, "impiantiOffline"));
		s.setImpiantiAnomalia(intero(o, "impiantiAnomalia"));
		s.setImpiantiOnlineGlobali(intero(o, "impiantiOnlineGlobali"));
		s.setImpiantiOffLineGlobali(intero(o, "impiantiOffLineGlobali"));
		s.setImpiantiAnomaliaGlobali(intero(o, "impiantiAnomaliaGlobali"));
		return s;
	}

	private Impianto impianto(SoapObject o) {
		Impianto i = new Impianto();
		i.setCdCustom(testo(o, "cdCustom"));
		i.setCdImei(testo(o, "cdImei"));
		i.setFlSnapShotAggiornabile(vero(o, "flSnapShotAggiornabile"));
		i.setDescrizione(testo(o, "descrizione"));
		i.setPathSito(testo(o, "pathSito"));
		i.setCdSito(testo(o, "cdSito"));
		i.setStato(intero(o, "stato"));
		i.setDataOraUltimoPolling(testo(o, "dataOraUltimoPolling"));
		i.setDescrizioneUltimoDato(testo(o, "descrizioneUltimoDato"));
		ArrayList<ImpiantoAnomalie> anomalie = new ArrayList<ImpiantoAnomalie>();
		for (SoapObject a : lista(o, "elenco_anomalie")) {
			ImpiantoAnomalie an = new ImpiantoAnomalie();
			an.setDataOraAnomalia(testo(a, "dataOraAnomalia"));
			an.setDescrizione(testo(a, "descrizione"));
			anomalie.add(an);
		}
		i.setElenco_anomalie(anomalie);
		return i;
	}

	private Segnale segnale(SoapObject o) {
		Segnale s = new Segnale();
		s.setCdPeriferica(intero(o, "cdPeriferica"));
		s.setCdIngresso(intero(o, "cdIngresso"));
		s.setIdRegistroD(intero(o, "idRegistroD"));
		s.setVlOrdine(intero(o, "vlOrdine"));
		s.setDeSegnale(testo(o, "deSegnale"));
		s.setDeUM(testo(o, "deUM"));
		s.setVlValoreStringa(testo(o, "vlValoreStringa"));
		s.setVlValoreNonValido(testo(o, "vlValoreNonValido"));
		s.setVlValoreNumericoNull(!o.hasProperty("vlValoreNumerico"));
		s.setVlValoreNumerico(numero(o, "vlValoreNumerico"));
		s.setIsnullvlValoreMaxoMin(!o.hasProperty("vlValoreMinimoConsentito") || !o.hasProperty("vlValoreMassimoConsentito"));
		s.setVlValoreMinimoConsentito(numero(o, "vlValoreMinimoConsentito"));
		s.setVlValoreMassimoConsentito(numero(o, "vlValoreMassimoConsentito"));
		s.setVlCifreDec(intero(o, "vlCifreDec"));
		s.setFlDigitale(vero(o, "flDigitale"));
		s.setFlLeggibile(vero(o, "flLeggibile"));
		s.setFlScrivibile(vero(o, "flScrivibile"));
		s.setFlContatore(vero(o, "flContatore"));
		// flStatoContatempo2 is the same state as text: "true", "false" or "null" when not sent
		s.setFlStatoContatempo(vero(o, "flStatoContatempo"));
		s.setFlStatoContatempo2(testo(o, "flStatoContatempo"));
		s.setFlRegistroAParametri(vero(o, "flRegistroAParametri"));
		s.setFlInAnomalia(vero(o, "flInAnomalia"));
		s.setFlInAllarme(vero(o, "flInAllarme"));
		return s;
	}

	private static String testo(SoapObject o, String nome) {
		return o.hasProperty(nome) ? o.getPropertyAsString(nome) : "null";
	}

	private static int intero(SoapObject o, String nome) {
		return o.hasProperty(nome) ? Integer.parseInt(o.getPropertyAsString(nome)) : 0;
	}

	private static double numero(SoapObject o, String nome) {
		return o.hasProperty(nome) ? Double.parseDouble(o.getPropertyAsString(nome)) : 0;
	}

	private static boolean vero(SoapObject o, String nome) {
		return testo(o, nome).equals("true");
	}

	/** The elements of the list element named so; none when it is missing or empty. */
	private static ArrayList<SoapObject> lista(SoapObject o, String nome) {
		return figli(o.hasProperty(nome) ? o.getProperty(nome) : null);
	}

	private static ArrayList<SoapObject> figli(Object o) {
		ArrayList<SoapObject> figli = new ArrayList<SoapObject>();
		if (o instanceof SoapObject)
			for (int i = 0; i < ((SoapObject) o).getPropertyCount(); i++)
				figli.add((SoapObject) ((SoapObject) o).getProperty(i));
		return figli;
	}
}
