// Stand-in for the outside RFC 3161 timestamp server: a small HTTP server on 127.0.0.1 that answers each POSTed
// TimeStampReq (application/timestamp-query) with a TimeStampResp (application/timestamp-reply), issued by the
// toolkit's own TimeStampUtil with an RSA key and self-signed timestamping certificate made at start.
// Its URL is the setting tsa.url (system property, else xjyb-tsa.properties on the class path).
package standin.tsa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpServer;

import xjyb.cn.org.bjca.java.utils.TimeStampUtil;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.jce.fastparser.DerUtil;

public class TimeStampServer {

	public static final String URL_SETTING = "tsa.url";

	/** @return the timestamp server's URL: the system property tsa.url, else xjyb-tsa.properties */
	public static String url() {
		Properties settings = new Properties();
		try (InputStream in = TimeStampServer.class.getResourceAsStream("/xjyb-tsa.properties")) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return System.getProperty(URL_SETTING, settings.getProperty(URL_SETTING));
	}

	/**
	 * Starts the server on 127.0.0.1.
	 * @param port the port, 0 for a free one
	 * @return its URL, also set as the system property tsa.url
	 */
	public static String start(int port) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X509CertificateStructure certificate = X509CertificateStructure.getInstance(
				DerUtil.writeBytesToDERObj(certificate(keys, "SHA256withRSA")));
		TimeStampUtil issuer = new TimeStampUtil("tsa");

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String path = new URL(url()).getPath();
		server.createContext(path.isEmpty() ? "/" : path, exchange -> {
			try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
				byte[] response;
				try {
					response = issuer.timeStampResponseByRequest0033(in.readAllBytes(), 4, certificate,
							keys.getPrivate(), null);
				} catch (Exception e) {
					exchange.sendResponseHeaders(400, -1);
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
				exchange.sendResponseHeaders(200, response.length);
				out.write(response);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		System.setProperty(URL_SETTING, url);
		return url;
	}

	/** @return a self-signed certificate (DER) for the keys, valid from a day ago for ten years, for timestamping */
	public static byte[] certificate(KeyPair keys, String signatureAlgorithm) throws Exception {
		X500Name name = new X500Name("CN=xjyb timestamp stand-in,C=CN");
		long now = System.currentTimeMillis();
		return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86_400_000L),
				new Date(now + 3650 * 86_400_000L), name, keys.getPublic())
				.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
				.build(new JcaContentSignerBuilder(signatureAlgorithm).setProvider(new BouncyCastleProvider())
						.build(keys.getPrivate()))
				.getEncoded();
	}

	/** starts the server at the port of the tsa.url setting */
	public static void main(String[] args) throws Exception {
		System.out.println("timestamp server at " + start(new URL(url()).getPort()));
	}
}
