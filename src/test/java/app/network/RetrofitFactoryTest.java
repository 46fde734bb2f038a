/*
 * Checks how RetrofitFactory builds the admin API base URL from two static settings, a server URL
 * and a path template. The setup saves both settings and replaces them with test values, and the
 * teardown restores the saved ones, because static settings outlive this test.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.RetrofitFactory.Environment2;

/** The admin API's base URL: the server's URL, the pilot path, then the template with the account id. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitFactoryTest
{
    private String ucaas;
    private String hdap;

    @Before
    public void keepEndpoints()
    {
        ucaas = RetrofitFactory.getEnvironmentUrl(Environment2.UCaaS);
        hdap = RetrofitFactory.getEnvironmentUrl(Environment2.UCaaS_HDAP);
        RetrofitFactory.setEnvironment(Environment2.UCaaS, "http://127.0.0.1:9/");
        RetrofitFactory.setEnvironment(Environment2.UCaaS_HDAP, "pilot/%sadminv2/api/ucaas");
    }

    @After
    public void restoreEndpoints()
    {
        RetrofitFactory.setEnvironment(Environment2.UCaaS, ucaas);
        RetrofitFactory.setEnvironment(Environment2.UCaaS_HDAP, hdap);
    }

    @Test
    public void theAccountIdFillsTheTemplateAfterTheServerAndPilot()
    {
        // With account id 42 and path voicemails/, the path comes right after the server, then
        // pilot, then the id plus a slash where the template's placeholder sits.
        assertEquals("http://127.0.0.1:9/voicemails/pilot/42/adminv2/api/ucaas/",
                RetrofitFactory.getGsonClient(Environment2.UCaaS_HDAP, true, "42", "voicemails/").getRetrofit().baseUrl().toString());
        // Without an account id the placeholder is filled with nothing, which gives pilot/adminv2.
        assertEquals("http://127.0.0.1:9/pilot/adminv2/api/ucaas/",
                RetrofitFactory.getClient(Environment2.UCaaS_HDAP).getRetrofit().baseUrl().toString());
    }
}
