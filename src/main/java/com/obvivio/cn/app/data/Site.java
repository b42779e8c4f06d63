/*
 * JSON-mapped record with the same pattern as Girl: public string and string-array fields named
 * through @Json keys, plus Moshi conversion in both directions.
 */
package com.obvivio.cn.app.data;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class Site {
    @Json(name = "r_banner_image_code") public String s_bannerImageCode;

    @Json(name = "r_id") public String s_id;
    @Json(name = "r_site_status_id") public String s_siteStatusId;
    @Json(name = "r_location_id") public String s_locationId;
    @Json(name = "r_girl_type_id") public String s_girlTypeId;

    /**
     * Balances and counts such as these are kept as the raw strings from JSON, not as numbers.
     */
    @Json(name = "r_token_balance") public String s_tokenBalance;
    @Json(name = "r_token_balance_free") public String s_tokenBalanceFree;
    @Json(name = "r_payment_to") public String s_payment_to;
    @Json(name = "r_payment_from") public String s_payment_from;

    @Json(name = "r_title_chi") public String s_titleChi;
    @Json(name = "r_name_chi") public String s_nameChi;
    @Json(name = "r_name_chi_short") public String s_nameChiShort;
    @Json(name = "r_remark_chi") public String s_remarkChi;
    @Json(name = "r_qr_image_code") public String s_qrImageCode;

    @Json(name = "r_address_chi") public String s_addressChi;
    @Json(name = "r_contact_chi") public String s_contactChi;
    @Json(name = "r_wechat_chi") public String s_wechatChi;
    @Json(name = "r_consume_chi") public String s_consumeChi;
    @Json(name = "r_open_hour_chi") public String s_openHourChi;

    @Json(name = "r_online_count") public String s_online_count;

    /**
     * Missing array keys leave these null rather than empty.
     */
    @Json(name = "r_video_code") public String[] s_videoCode;
    @Json(name = "r_photo_code") public String[] s_photoCode;


    /**
     * Builds a fresh Moshi instance on each call; null fields are omitted from the JSON by
     * default.
     */
    public String toJsonString(){
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<Site> adapter = moshi.adapter(Site.class);
        return adapter.toJson(this);
    }
    /**
     * Malformed text gives null through the IOException catch; Moshi's runtime data errors, such
     * as a wrong value type, propagate to the caller.
     */
    static public Site fromJsonString(String json){
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<Site> adapter = moshi.adapter(Site.class);
        try {
            return adapter.fromJson(json);
        } catch (IOException e) {
            return null;
        }
    }



}
