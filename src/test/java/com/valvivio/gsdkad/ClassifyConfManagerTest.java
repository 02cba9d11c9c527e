/*
 * Checks how ClassifyConfManager picks a platform for a loc after initConf parses the loc_conf
 * list. The pick is random by weight, counts only names registered with AdManager, and covers only
 * locs whose ad_types the platform supports. Locs with no usable platform return null.
 */
package com.valvivio.gsdkad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvivio.gsdkad.ad.AdManager;
import com.valvivio.gsdkad.banner.XiaomiAdFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weighted platform choice behind every ad. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyConfManagerTest {

    @Test
    public void picksOnlyRegisteredPlatformsThatSupportTheLocTypeByWeight() {
        // Both names get the same factory, because only the registered name matters to the pick.
        // The backends are registered before any pick, and "unregistered" is never chosen despite
        // its weight of 50.
        AdManager.getInstance().addAdBackend("xiaomi_adnet", new XiaomiAdFactory());
        AdManager.getInstance().addAdBackend("xiaomi_mirror", new XiaomiAdFactory());
        ClassifyConfManager conf = ClassifyConfManager.getInstance();
        conf.initConf("{\"audit_status\":0,\"loc_conf\":["
                + "{\"loc\":\"weighted\",\"ad_types\":\"banner\",\"ad_platforms\":{\"xiaomi_adnet\":1,\"xiaomi_mirror\":3}},"
                + "{\"loc\":\"zero\",\"ad_types\":\"banner\",\"ad_platforms\":{\"xiaomi_adnet\":0,\"xiaomi_mirror\":2,\"unregistered\":50}},"
                + "{\"loc\":\"all_zero\",\"ad_types\":\"banner\",\"ad_platforms\":{\"xiaomi_adnet\":0}},"
                + "{\"loc\":\"popup\",\"ad_types\":\"popup\",\"ad_platforms\":{\"xiaomi_adnet\":100}},"
                + "{\"loc\":\"bare\",\"ad_types\":\"banner\"}]}");

        // Weights 1 and 3 give xiaomi_mirror an expected 3000 of 4000 picks, with a standard
        // deviation of about sqrt(4000·0.75·0.25) ≈ 27. The 2800–3200 window is therefore about
        // seven deviations wide.
        int mirror = 0;
        for (int i = 0; i < 4000; i++) {
            String platform = conf.randomLocPlatform("weighted");
            assertTrue(platform, platform.equals("xiaomi_adnet") || platform.equals("xiaomi_mirror"));
            mirror += platform.equals("xiaomi_mirror") ? 1 : 0;
            // In "zero", xiaomi_adnet has weight 0 and "unregistered" is skipped, so xiaomi_mirror
            // must win every draw.
            assertEquals("xiaomi_mirror", conf.randomLocPlatform("zero"));
        }
        assertTrue("mirror picked " + mirror + " of 4000", mirror > 2800 && mirror < 3200);
        // Null comes back when every weight is zero. It also comes back when the only platform
        // does not support popup, despite a weight of 100, when ad_platforms is absent, and when
        // the loc is not configured.
        assertNull(conf.randomLocPlatform("all_zero"));
        assertNull(conf.randomLocPlatform("popup"));
        assertNull(conf.randomLocPlatform("bare"));
        assertNull(conf.randomLocPlatform("missing"));
    }
}
