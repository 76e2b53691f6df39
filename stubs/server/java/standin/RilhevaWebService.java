/*
 * Stands in for the Rilheva web service (a server that commands field devices) for development and
 * tests. A small SOAP 1.2 server on 127.0.0.1: it answers the app's web methods posted to any path
 * ending in /datarequest.asmx and serves the charts it draws at any path ending in
 * /ChartImages/<name>. Company, users, sites, plants, peripherals and signals come from
 * stubs/server/rilheva-data.xml; tokens, written values, charts and the last device registration
 * are kept in memory.
 *
 * Tests: int port = RilhevaWebService.start(0); ... RilhevaWebService.stop();
 * By hand: java standin.RilhevaWebService PORT [DATA_FILE]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RilhevaWebService {

	public static final String DATI = "stubs/server/rilheva-data.xml";
	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	/** one history sample every 15 minutes */
	static final long PASSO = 15 * 60 * 1000L;
	static final int SCADUTO = 10;

	private static HttpServer server;
	private static Document dati;
	private static final Map<String, Element> tokens = new HashMap<String, Element>();
	private static final Map<String, byte[]> grafici = new HashMap<String, byte[]>();
	private static Map<String, String> ultimaRegistrazione;

	/** Starts on the port (0: any free one) with the default data file; returns the bound port. */
	public static int start(int port) throws Exception {
		return start(port, DATI);
	}

	public static synchronized int start(int port, String fileDati) throws Exception {
		System.setProperty("java.awt.headless", "true");
		dati = parser().newDocumentBuilder().parse(new File(fileDati));
		tokens.clear();
		grafici.clear();
		ultimaRegistrazione = null;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", RilhevaWebService::gestisci);
		server.start();
		return port();
	}

	public static synchronized int port() {
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/**
	 * The parameters of the last SetDevice (tokenGuid, registrationId, notificheAnomalia,
	 * notificheRientroAnomalia, notificheImpiantoOnline, notificheImpiantoOffline) plus the
	 * username of its token; null before any.
	 */
	public static synchronized Map<String, String> lastSetDevice() {
		return ultimaRegistrazione;
	}

	public static void main(String[] args) throws Exception {
		int port = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATI);
		System.out.println("Rilheva stand-in web service listening on http://127.0.0.1:" + port + "/rilhevaapp/datarequest.asmx");
	}

	private static DocumentBuilderFactory parser() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f;
	}

	private static synchronized void gestisci(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int codice = 200;
		String tipo = "application/soap+xml; charset=utf-8";
		byte[] corpo = null;
		if (ex.getRequestMethod().equals("GET") && path.matches(".*/ChartImages/[^/]+")) {
			tipo = "image/png";
			corpo = grafici.get(path.substring(path.lastIndexOf('/') + 1));
		} else if (ex.getRequestMethod().equals("POST") && path.endsWith("/datarequest.asmx")) {
			String risposta;
			try {
				Element body = (Element) parser().newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS(SOAP12, "Body").item(0);
				Element metodo = figli(body, null).get(0);
				Map<String, String> p = new HashMap<String, String>();
				for (Element e : figli(metodo, null))
					p.put(e.getLocalName(), e.getTextContent());
				String nome = metodo.getLocalName();
				risposta = "<" + nome + "Response xmlns=\"" + metodo.getNamespaceURI() + "\"><" + nome + "Result>" + risposta(nome, p)
						+ "</" + nome + "Result></" + nome + "Response>";
			} catch (Exception e) {
				codice = 500;
				risposta = "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"it\">"
						+ esc(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>";
			}
			corpo = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body>" + risposta
					+ "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		}
		if (corpo == null) {
			codice = 404;
			tipo = "text/plain";
			corpo = "not found".getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codice, corpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(corpo);
		out.close();
	}

	/** The content of the method's Result element. */
	private static String risposta(String metodo, Map<String, String> p) throws Exception {
		StringBuilder sb = new StringBuilder();
		Element utente = tokens.get(p.get("tokenGuid"));
		Element s, i;
		List<Element> sel = new ArrayList<Element>();
		switch (metodo) {
		case "LoginEx":
			Element azienda = trova("azienda", "codice", p.get("codiceCliente"));
			int stato = azienda == null ? 1 : 2;
			String token = "";
			for (Element u : azienda == null ? sel : figli(azienda, "utente"))
				if (u.getAttribute("username").equals(p.get("codiceUtente")) && u.getAttribute("password").equals(p.get("password"))) {
					stato = u.getAttribute("disabilitato").equals("true") ? 3 : 0;
					if (stato == 0) {
						token = UUID.randomUUID().toString();
						tokens.put(token, u);
					}
				}
			el(sb, "stato", stato);
			el(sb, "tokenGuid", token);
			el(sb, "error", new String[] { "", "Codice azienda sconosciuto", "Utente o password errati", "Utente disabilitato" }[stato]);
			break;
		case "SetDevice":
			if (utente != null) {
				ultimaRegistrazione = new HashMap<String, String>(p);
				ultimaRegistrazione.put("username", utente.getAttribute("username"));
			}
			sb.append(utente == null ? SCADUTO : 0);
			break;
		case "GetImpiantiRiepilogo":
			int[] n = utente == null ? new int[4] : conta(lista(dati.getElementsByTagName("impianto")));
			el(sb, "stato", utente == null ? SCADUTO : 0);
			el(sb, "impiantiOnline", n[1]);
			el(sb, "impiantiOffline", n[2]);
			el(sb, "impiantiInAnomalia", n[3]);
			el(sb, "error", utente == null ? "Sessione scaduta" : "");
			break;
		case "CaricaSiti":
			s = trova("sito", "cd", p.get("cdSito"));
			if (!esito(sb, utente, s, "error", "Sito sconosciuto"))
				break;
			sb.append("<sitoPadre>");
			sito(sb, s);
			sb.append("</sitoPadre><sitiFigli>");
			for (Element f : figli(s, "sito")) {
				sb.append("<Sito>");
				sito(sb, f);
				sb.append("</Sito>");
			}
			sb.append("</sitiFigli>");
			break;
		case "CaricaImpianti":
			s = trova("sito", "cd", p.get("cdSito"));
			if (!esito(sb, utente, s, "errore", "Sito sconosciuto"))
				break;
			int filtro = Integer.parseInt(p.get("filtro"));
			int[] c = conta(figli(s, "impianto"));
			el(sb, "impiantiOnline", c[1]);
			el(sb, "impiantiOffline", c[2]);
			el(sb, "impiantiInAnomalia", c[3]);
			sb.append("<impianti>");
			for (Element imp : figli(s, "impianto"))
				if (filtro == 0 || filtro == stato(imp)) {
					sb.append("<Impianto>");
					el(sb, "cdCustom", imp.getAttribute("custom"));
					el(sb, "cdImei", imp.getAttribute("imei"));
					el(sb, "flSnapShotAggiornabile", stato(imp) != 2);
					el(sb, "descrizione", imp.getAttribute("descrizione"));
					el(sb, "cdSito", s.getAttribute("cd"));
					el(sb, "stato", stato(imp));
					el(sb, "dataOraUltimoPolling", ultimoAggiornamento(imp));
					if (p.get("conAnomalie").equals("true") && stato(imp) == 3) {
						sb.append("<elenco_anomalie>");
						for (Element a : figli(imp, "anomalia")) {
							sb.append("<ImpiantoAnomalie>");
							el(sb, "dataOraAnomalia", a.getAttribute("data"));
							el(sb, "descrizione", a.getAttribute("descrizione"));
							sb.append("</ImpiantoAnomalie>");
						}
						sb.append("</elenco_anomalie>");
					}
					sb.append("</Impianto>");
				}
			sb.append("</impianti>");
			break;
		case "CaricaPeriferiche":
			i = trova("impianto", "imei", p.get("cdImei"));
			if (!esito(sb, utente, i, "error", "Impianto sconosciuto"))
				break;
			el(sb, "cdCustom", i.getAttribute("custom"));
			sb.append("<elenco_periferiche>");
			for (Element per : figli(i, "periferica")) {
				sb.append("<Periferica>");
				el(sb, "cdPeriferica", per.getAttribute("cd"));
				el(sb, "vlOrdine", per.getAttribute("cd"));
				el(sb, "dePeriferica", per.getAttribute("descrizione"));
				el(sb, "flInErrore", per.hasAttribute("errore"));
				el(sb, "deErrore", per.getAttribute("errore"));
				sb.append("</Periferica>");
			}
			sb.append("</elenco_periferiche>");
			break;
		case "CaricaSegnali":
			i = trova("impianto", "imei", p.get("cdImei"));
			if (!esito(sb, utente, i, "errore", "Impianto sconosciuto"))
				break;
			el(sb, "cdCustom", i.getAttribute("custom"));
			el(sb, "dtLastUpd", ultimoAggiornamento(i));
			el(sb, "flInRitardo", stato(i) == 2);
			sb.append("<segnali>");
			for (Element sg : lista(i.getElementsByTagName("segnale")))
				segnale(sb, sg);
			sb.append("</segnali>");
			break;
		case "RilhevaStoricoMODBUSTabella":
		case "RilhevaStoricoMODBUSGrafico":
			for (int k = 0; k < 4; k++)
				if (p.containsKey("idreg" + k) && (s = trova("segnale", "reg", p.get("idreg" + k))) != null)
					sel.add(s);
			return storico(metodo, utente, sel, p);
		case "RilhevaStoricoSTANDARDTabella":
		case "RilhevaStoricoSTANDARDGrafico":
			for (int k = 0; k < 4; k++)
				if (p.containsKey("per" + k) && (s = segnaleStd(p.get("imei"), p.get("per" + k), p.get("ing" + k))) != null)
					sel.add(s);
			return storico(metodo, utente, sel, p);
		case "RilhevaWriteRegister":
			return scrivi(utente, trova("segnale", "reg", p.get("idRegistroD")), p.get("valore"));
		case "RilhevaWriteDigital":
			return scrivi(utente, segnaleStd(p.get("imei"), p.get("cdPeriferica"), p.get("cdIngresso")), p.get("valore"));
		case "GetValoriRegistri":
			s = trova("segnale", "reg", p.get("idRegistroD"));
			if (!esito(sb, utente, s != null && s.getAttribute("tipo").equals("registro") ? s : null, "error", "Registro sconosciuto"))
				break;
			sb.append("<registri>");
			for (Element o : figli(s, "opzione")) {
				sb.append("<DataRegistri>");
				el(sb, "description", o.getAttribute("descrizione"));
				el(sb, "valore", o.getAttribute("valore"));
				sb.append("</DataRegistri>");
			}
			sb.append("</registri>");
			break;
		default:
			throw new IllegalArgumentException("Metodo sconosciuto: " + metodo);
		}
		return sb.toString();
	}

	/** Writes stato and the error field; true when the token is known and the item was found. */
	private static boolean esito(StringBuilder sb, Element utente, Element trovato, String campoErrore, String nonTrovato) {
		int stato = utente == null ? SCADUTO : trovato == null ? 4 : 0;
		el(sb, "stato", stato);
		el(sb, campoErrore, stato == SCADUTO ? "Sessione scaduta" : stato == 4 ? nonTrovato : "");
		return stato == 0;
	}

	private static void sito(StringBuilder sb, Element s) {
		int[] propri = conta(figli(s, "impianto"));
		int[] globali = conta(lista(s.getElementsByTagName("impianto")));
		el(sb, "cdSito", s.getAttribute("cd"));
		el(sb, "descrizione", s.getAttribute("descrizione"));
		el(sb, "impiantiOnline", propri[1]);
		el(sb, "impiantiOffline", propri[2]);
		el(sb, "impiantiAnomalia", propri[3]);
		el(sb, "impiantiOnlineGlobali", globali[1]);
		el(sb, "impiantiOffLineGlobali", globali[2]);
		el(sb, "impiantiAnomaliaGlobali", globali[3]);
	}

	private static void segnale(StringBuilder sb, Element sg) {
		String tipo = sg.getAttribute("tipo");
		sb.append("<Segnale>");
		el(sb, "cdPeriferica", ((Element) sg.getParentNode()).getAttribute("cd"));
		el(sb, "cdIngresso", sg.getAttribute("ing"));
		el(sb, "vlOrdine", sg.getAttribute("ing"));
		if (sg.hasAttribute("reg"))
			el(sb, "idRegistroD", sg.getAttribute("reg"));
		el(sb, "deSegnale", sg.getAttribute("descrizione"));
		el(sb, "deUM", sg.getAttribute("um"));
		if (sg.hasAttribute("valore"))
			el(sb, "vlValoreNumerico", sg.getAttribute("valore"));
		for (Element o : figli(sg, "opzione"))
			if (Double.parseDouble(o.getAttribute("valore")) == Double.parseDouble(sg.getAttribute("valore")))
				el(sb, "vlValoreStringa", o.getAttribute("descrizione"));
		if (sg.hasAttribute("min"))
			el(sb, "vlValoreMinimoConsentito", sg.getAttribute("min"));
		if (sg.hasAttribute("max"))
			el(sb, "vlValoreMassimoConsentito", sg.getAttribute("max"));
		el(sb, "vlCifreDec", cifre(sg));
		el(sb, "flDigitale", tipo.equals("digitale") || tipo.equals("contatore"));
		el(sb, "flLeggibile", true);
		el(sb, "flScrivibile", sg.getAttribute("scrivibile").equals("true"));
		el(sb, "flContatore", tipo.equals("contatore"));
		if (sg.hasAttribute("contatempo"))
			el(sb, "flStatoContatempo", sg.getAttribute("contatempo"));
		el(sb, "flRegistroAParametri", tipo.equals("registro"));
		el(sb, "flInAnomalia", sg.getAttribute("anomalia").equals("true"));
		sb.append("</Segnale>");
	}

	/**
	 * History of the chosen signals: a table (one RispostaSegnale per sample time) or the name of
	 * a chart drawn of the same samples.
	 */
	private static String storico(String metodo, Element utente, List<Element> sel, Map<String, String> p) throws Exception {
		if (utente == null)
			throw new IllegalStateException("Sessione scaduta");
		SimpleDateFormat richiesta = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		long inizio = richiesta.parse(p.get("dataInizio")).getTime();
		long fine = richiesta.parse(p.get("dataFine")).getTime();
		// sample times inside the window, none after now
		List<Long> tempi = new ArrayList<Long>();
		for (long t = (inizio + PASSO - 1) / PASSO * PASSO; t <= Math.min(fine, System.currentTimeMillis()); t += PASSO)
			tempi.add(t);
		StringBuilder sb = new StringBuilder();
		if (metodo.endsWith("Tabella")) {
			for (long t : tempi) {
				sb.append("<RispostaSegnale>");
				el(sb, "stato", 0);
				el(sb, "dtLastUpd", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t));
				sb.append("<segnali>");
				for (Element sg : sel) {
					sb.append("<Segnale>");
					el(sb, "cdPeriferica", ((Element) sg.getParentNode()).getAttribute("cd"));
					el(sb, "cdIngresso", sg.getAttribute("ing"));
					if (sg.hasAttribute("reg"))
						el(sb, "idRegistroD", sg.getAttribute("reg"));
					if (sg.hasAttribute("valore"))
						el(sb, "vlValoreNumerico", valore(sg, t));
					sb.append("</Segnale>");
				}
				sb.append("</segnali></RispostaSegnale>");
			}
			return sb.toString();
		}
		// the chart: w x h pixels, grid, one line per signal scaled to its own range, no text
		int w = Math.max(1, Math.min(2000, Integer.parseInt(p.get("w"))));
		int h = Math.max(1, Math.min(2000, Integer.parseInt(p.get("h"))));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.LIGHT_GRAY);
		for (int k = 1; k < 4; k++) {
			g.drawLine(0, h * k / 4, w, h * k / 4);
			g.drawLine(w * k / 4, 0, w * k / 4, h);
		}
		Color[] colori = { Color.BLUE, Color.RED };
		for (int k = 0; k < sel.size() && k < 2; k++) {
			if (!sel.get(k).hasAttribute("valore"))
				continue;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (long t : tempi) {
				min = Math.min(min, valore(sel.get(k), t));
				max = Math.max(max, valore(sel.get(k), t));
			}
			g.setColor(colori[k]);
			int px = -1, py = 0;
			for (long t : tempi) {
				int x = (int) ((t - inizio) * (w - 1) / Math.max(1, fine - inizio));
				int y = max > min ? (int) ((h - 1) * (0.9 - 0.8 * (valore(sel.get(k), t) - min) / (max - min))) : h / 2;
				if (px >= 0)
					g.drawLine(px, py, x, y);
				px = x;
				py = y;
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String nome = UUID.randomUUID() + ".png";
		grafici.put(nome, png.toByteArray());
		return nome;
	}

	/**
	 * The signal's sample at time t, from its id and the time: digital ones switch every hour,
	 * the others follow a daily sine around the current value.
	 */
	private static double valore(Element sg, long t) {
		String tipo = sg.getAttribute("tipo");
		int seme = Math.abs((((Element) sg.getParentNode().getParentNode()).getAttribute("imei") + sg.getAttribute("ing")).hashCode() % 96);
		long k = t / PASSO;
		if (tipo.equals("digitale") || tipo.equals("contatore"))
			return (k / 4 + seme) % 2;
		double v = Double.parseDouble(sg.getAttribute("valore"));
		double scala = Math.pow(10, cifre(sg));
		return Math.round((v + Math.max(1, Math.abs(v) / 10) * Math.sin(2 * Math.PI * (k + seme) / 96)) * scala) / scala;
	}

	/** A write: "0" first on success, else an error code and its message. */
	private static String scrivi(Element utente, Element sg, String valore) {
		String[] esito;
		if (utente == null)
			esito = new String[] { "" + SCADUTO, "Sessione scaduta" };
		else if (sg == null)
			esito = new String[] { "1", "Segnale sconosciuto" };
		else if (!sg.getAttribute("scrivibile").equals("true"))
			esito = new String[] { "3", "Segnale non scrivibile" };
		else {
			try {
				// digital writes come as "true"/"false" (by IMEI) or "1"/"0" (by register)
				double v = valore.equals("true") ? 1 : valore.equals("false") ? 0 : Double.parseDouble(valore);
				sg.setAttribute("valore", v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
				esito = new String[] { "0", "Scrittura eseguita" };
			} catch (NumberFormatException e) {
				esito = new String[] { "2", "Valore non numerico" };
			}
		}
		return "<string>" + esc(esito[0]) + "</string><string>" + esc(esito[1]) + "</string>";
	}

	private static String ultimoAggiornamento(Element imp) {
		if (imp.hasAttribute("ultimoPolling"))
			return imp.getAttribute("ultimoPolling");
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() / PASSO * PASSO);
	}

	private static int stato(Element imp) {
		return Integer.parseInt(imp.getAttribute("stato"));
	}

	private static int cifre(Element sg) {
		return sg.hasAttribute("cifre") ? Integer.parseInt(sg.getAttribute("cifre")) : 0;
	}

	/** Plants counted by stato: [1] online, [2] offline, [3] anomaly. */
	private static int[] conta(List<Element> impianti) {
		int[] n = new int[4];
		for (Element imp : impianti)
			n[stato(imp)]++;
		return n;
	}

	private static Element trova(String tag, String attributo, String valore) {
		for (Element e : lista(dati.getElementsByTagName(tag)))
			if (e.getAttribute(attributo).equals(valore))
				return e;
		return null;
	}

	private static Element segnaleStd(String imei, String per, String ing) {
		Element imp = trova("impianto", "imei", imei);
		if (imp != null)
			for (Element pe : figli(imp, "periferica"))
				if (pe.getAttribute("cd").equals(per))
					for (Element sg : figli(pe, "segnale"))
						if (sg.getAttribute("ing").equals(ing))
							return sg;
		return null;
	}

	private static List<Element> lista(NodeList nodi) {
		List<Element> l = new ArrayList<Element>();
		for (int k = 0; k < nodi.getLength(); k++)
			l.add((Element) nodi.item(k));
		return l;
	}

	/** The child elements (named so, or all with null). */
	private static List<Element> figli(Element e, String tag) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || n.getNodeName().equals(tag)))
				l.add((Element) n);
		return l;
	}

	private static void el(StringBuilder sb, String nome, Object valore) {
		sb.append('<').append(nome).append('>').append(esc(String.valueOf(valore))).append("</").append(nome).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
