/*
 * Holds one search result or tag row as plain strings, filled field by field through setters and
 * read back through getters. Every field starts null and stays null until its setter runs. No
 * method converts, checks or trims a value, so numeric-looking fields such as age and distance
 * keep whatever text the caller passed in. Some fields have only a setter, so code outside the
 * class can store them but not read them back.
 */
package com.cyvetra.magnetapp.SetterGetter;

/**
 * One row of the home screen's list: a top hash tag, or the user matched by a tag search.
 */
public class SearchTopHashTagList_SetterGetter {

    /**
     * Text kept as given, not a number: if rows are ever compared by it as strings, "10" sorts
     * before "9".
     */
    private String serialNo;
    private String other_SearchId;
    private String search_hashid;
    private String search_userid;
    private String userloc;
    /**
     * userlat and userlon are separate strings with no pairing check, so setting one leaves the
     * other null or holding an earlier value.
     */
    private String userlat;
    private String userlon;
    private String search_createdate;
    private String search_tagname;
    private String search_numsearch;
    private String search_createdby;
    private String facebook_id;
    private String fname;
    private String lname;
    private String email;
    private String d_o_b;
    private String age;
    private String image;
    private String facebook_image;
    private String gender;
    private String mobile;
    private String device_id;
    private String address;
    private String city;
    private String state;
    private String status;
    private String distance;
    /**
     * Free text: nothing here limits it to particular values, so callers that compare it must
     * agree on the exact string, case included.
     */
    private String trueSearch;

    /**
     * Returns the stored reference itself, or null when setSerialNo was never called.
     */
    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getOther_SearchId() {
        return other_SearchId;
    }

    public void setOther_SearchId(String other_SearchId) {
        this.other_SearchId = other_SearchId;
    }

    public String getSearch_hashid() {
        return search_hashid;
    }

    public void setSearch_hashid(String search_hashid) {
        this.search_hashid = search_hashid;
    }

    public String getSearch_userid() {
        return search_userid;
    }

    public void setSearch_userid(String search_userid) {
        this.search_userid = search_userid;
    }

    /**
     * userloc has no getter, so the value set here can only be read by code inside this class.
     */
    public void setUserloc(String userloc) {
        this.userloc = userloc;
    }

    public String getUserlat() {
        return userlat;
    }

    public void setUserlat(String userlat) {
        this.userlat = userlat;
    }

    public String getUserlon() {
        return userlon;
    }

    public void setUserlon(String userlon) {
        this.userlon = userlon;
    }

    public void setSearch_createdate(String search_createdate) {
        this.search_createdate = search_createdate;
    }

    public String getSearch_tagname() {
        return search_tagname;
    }

    public void setSearch_tagname(String search_tagname) {
        this.search_tagname = search_tagname;
    }

    public void setSearch_numsearch(String search_numsearch) {
        this.search_numsearch = search_numsearch;
    }

    public void setSearch_createdby(String search_createdby) {
        this.search_createdby = search_createdby;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setD_o_b(String d_o_b) {
        this.d_o_b = d_o_b;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setFacebook_image(String facebook_image) {
        this.facebook_image = facebook_image;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTrueSearch() {
        return trueSearch;
    }

    /**
     * Overwrites without any check; null is accepted and is what getTrueSearch then returns.
     */
    public void setTrueSearch(String trueSearch) {
        this.trueSearch = trueSearch;
    }
}
