/*
 * Data record mapped field by field to a JSON object whose keys the @Json annotations name, and
 * converted to and from JSON text with Moshi.
 */
package com.obvivio.cn.app.data;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class Girl {

    /**
     * Fields are public and hold the raw strings; nothing in this class converts or validates
     * them.
     */
    @Json(name = "r_id") public String s_id;
    @Json(name = "r_site_id") public String s_siteId;
    @Json(name = "r_girl_status_id") public String s_girlStatusId;

    @Json(name = "r_title_chi") public String s_titleChi;
    @Json(name = "r_name_chi") public String s_nameChi;
    @Json(name = "r_remark_chi")public String s_remarkChi;


    @Json(name = "withinCardPeriod") public String withinCardPeriod;
    @Json(name = "r_is_online") public String s_isOnline;

    @Json(name = "r_age") public String s_age;
    @Json(name = "r_height_cm") public String s_heightCm;
    @Json(name = "r_weight_kg") public String s_weightKg;

    @Json(name = "r_size_breast") public String s_sizeBreast;
    @Json(name = "r_size_cup") public String s_sizeCup;
    @Json(name = "r_size_waist") public String s_sizeWaist;
    @Json(name = "r_size_hip") public String s_sizeHip;

    /**
     * Lists of media codes arrive as JSON arrays of strings; an absent key leaves the array null.
     */
    @Json(name = "r_video_code") public String[] s_videoCode;
    @Json(name = "r_photo_code") public String[] s_photoCode;
    @Json(name = "r_price") public String s_price;
    @Json(name = "r_working_hour_chi") public String s_workingHourChi;
    @Json(name = "r_tel_chi") public String s_telChi;
    @Json(name = "r_birthplace_chi") public String s_birthplaceChi;
    @Json(name = "r_wechat_chi") public String s_wechatChi;
    @Json(name = "r_qr_image_code") public String s_qrImageCode;

    @Json(name = "r_payment_to") public String s_payment_to;
    @Json(name = "r_modify_at") public String s_modify_at;


    /**
     * A new Moshi and adapter are built on every call, and by default fields that are null are
     * left out of the output.
     */
    public String toJsonString(){
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<Girl> adapter = moshi.adapter(Girl.class);
        return adapter.toJson(this);
    }
    /**
     * Returns null when the text cannot be read as JSON; Moshi data errors such as a wrong value
     * type are runtime exceptions and are not caught here.
     */
    static public Girl fromJsonString(String json){
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<Girl> adapter = moshi.adapter(Girl.class);
        try {
            return adapter.fromJson(json);
        } catch (IOException e) {
            return null;
        }
    }



}
