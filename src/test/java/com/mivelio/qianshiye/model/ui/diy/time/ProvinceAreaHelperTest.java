/*
 * Checks ProvinceAreaHelper over the app's province data. initProvinceData fills the province
 * names, updateCities gives a province's cities, and updateAreas gives a city's districts.
 * Districts are looked up within the province last passed to updateCities, which matters when two
 * provinces have a city of the same name.
 */
package com.mivelio.qianshiye.model.ui.diy.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProvinceAreaHelperTest {

    @Test
    public void districtsComeFromTheCityOfTheCurrentProvince() {
        ProvinceAreaHelper helper = new ProvinceAreaHelper(RuntimeEnvironment.getApplication());
        // Must run before any lookup, since it fills the list the other calls read.
        helper.initProvinceData();
        assertTrue(Arrays.asList(helper.getmProvinceDatas()).containsAll(Arrays.asList("北京市", "天津市", "广东省")));

        assertArrayEquals(new String[]{"市辖区", "县"}, helper.updateCities("北京市"));
        assertTrue(Arrays.asList(helper.updateAreas("市辖区")).contains("东城区"));
        // "市辖区" is a city of Tianjin too: its districts must be Tianjin's
        helper.updateCities("天津市");
        // The helper keeps the current province between calls, so the same city name now gives
        // Tianjin's districts.
        assertEquals("和平区", helper.updateAreas("市辖区")[0]);

        assertTrue(Arrays.asList(helper.updateCities("广东省")).contains("深圳市"));
        assertTrue(Arrays.asList(helper.updateAreas("深圳市")).contains("南山区"));
        // A district name, not a city, gives an empty array rather than null.
        assertEquals(0, helper.updateAreas("东城区").length);
    }
}
