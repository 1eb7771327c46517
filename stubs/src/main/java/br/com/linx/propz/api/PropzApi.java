package br.com.linx.propz.api;

import br.com.linx.propz.api.model.UserPromotion;
import br.com.linx.propz.api.utils.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the Propz SDK's PropzApi (the SDK is on no registry): the client of the Propz loyalty
 * service. promotionShowcase asks GET {baseUrlV2}/promotions/showcase (the stand-in server is
 * standin.propz.PropzServidor) with the user and password as Basic authentication; an answer other than
 * 200 gives null, a time-out TimeoutException. The V1 URL and the SMS settings are only kept.
 */
public class PropzApi {

    private static final Duration TEMPO_LIMITE = Duration.ofSeconds(10);

    private String nomePrograma;
    private String baseUrlV1;
    private String baseUrlV2;
    private String username;
    private String password;
    private String smsSenderProfile;
    private String smsCampaignUuid;
    private String smsTemplateUuid;

    public List<UserPromotion> promotionShowcase(String customerId, int storeId, String channel, int maxItems)
            throws TimeoutException {
        String url = baseUrlV2 + "/promotions/showcase?customer=" + URLEncoder.encode(customerId, StandardCharsets.UTF_8)
                + "&store=" + storeId + "&channel=" + URLEncoder.encode(channel, StandardCharsets.UTF_8)
                + "&maxItems=" + maxItems;
        String credenciais = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpRequest pedido = HttpRequest.newBuilder(URI.create(url)).timeout(TEMPO_LIMITE)
                .header("Authorization", "Basic " + credenciais).GET().build();
        try {
            HttpResponse<String> resposta = HttpClient.newBuilder().connectTimeout(TEMPO_LIMITE).build()
                    .send(pedido, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (resposta.statusCode() != 200) {
                return null;
            }
            return JsonParser.fromJson(resposta.body(), new TypeReference<List<UserPromotion>>() { });
        } catch (HttpTimeoutException ex) {
            throw new TimeoutException("Propz: sem resposta em " + TEMPO_LIMITE.getSeconds() + " s (" + url + ")");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        }
    }

    public String getNomePrograma() {
        return nomePrograma;
    }

    public void setNomePrograma(String nomePrograma) {
        this.nomePrograma = nomePrograma;
    }

    public void setBaseUrlV1(String baseUrlV1) {
        this.baseUrlV1 = baseUrlV1;
    }

    public void setBaseUrlV2(String baseUrlV2) {
        this.baseUrlV2 = baseUrlV2;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSmsSenderProfile(String smsSenderProfile) {
        this.smsSenderProfile = smsSenderProfile;
    }

    public void setSmsCampaignUuid(String smsCampaignUuid) {
        this.smsCampaignUuid = smsCampaignUuid;
    }

    public void setSmsTemplateUuid(String smsTemplateUuid) {
        this.smsTemplateUuid = smsTemplateUuid;
    }
}
