/*
 * Declares the backend's HTTP endpoints for Retrofit. Each method returns a Call that runs one
 * request; a Call runs only once, and clone gives a fresh one. Every path targets
 * /modules/appcalls/ and picks the operation with a fixed call parameter, and account operations
 * also fix do, plus type or mode where needed. Retrofit appends the method arguments to that fixed
 * query string, and every method sends the licence. The leading slash resolves each path against
 * the host root and drops any path in the base URL.
 */
package com.zalnera.network;

import com.zalnera.network.response.AddressLookupResponse;
import com.zalnera.network.response.BaseResponse;
import com.zalnera.network.response.PostCodeResponse;
import com.zalnera.network.response.account.GetAccountInfoResponse;
import com.zalnera.network.response.account.LoginResponse;
import com.zalnera.network.response.account.PreviousOrdersResponse;
import com.zalnera.network.response.order.StartOrderResponse;
import com.zalnera.network.response.points.OfflinePointsQRCode;
import com.zalnera.network.response.points.OfflinePointsVoucherViewResponse;
import com.zalnera.network.response.settings.StoreSettings;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NetworkAPI {

    /**
     * A POST with no body, sending only query parameters, and the response gives the licence for
     * the postcode.
     */
    @POST("/modules/appcalls/?call=postcode")
    Call<PostCodeResponse> getShopLicenceFromPostCode(@Query("licence") String licence, @Query("pcode") String postcode);

    /**
     * latlng goes out as a single query value, formatted by the caller.
     */
    @POST("/modules/appcalls/?call=latlng")
    Call<AddressLookupResponse> getAddress(@Query("licence") String licence, @Query("latlng") String latlng);

    /**
     * orderType goes out as a plain int; the overload below fixes 3, while
     * OrderingData.getOrderTypeByInteger yields 0 to 2. Retrofit leaves out any null argument,
     * such as a missing uactoken.
     */
    @POST("/modules/appcalls/?call=startorder")
    Call<StartOrderResponse> startOrder(@Query("licence") String licence, @Query("pcode") String postcode, @Query("ofltime") String offlineTime, @Query("ordertype") int orderType, @Query("uactoken") String uactoken);

    /**
     * Fixes ordertype=3 in the path, so only the licence varies.
     */
    @POST("/modules/appcalls/?call=startorder&ordertype=3")
    Call<StartOrderResponse> startOrder(@Query("licence") String licence);

    /**
     * The only GET here; the other endpoints are POSTs, whatever they read.
     */
    @GET("/modules/appcalls/?call=shopsettings")
    Call<StoreSettings> getSettings(@Query("licence") String licence);

    // The password travels in the form body, never in the URL.
    @FormUrlEncoded
    @POST("/modules/appcalls/?call=uac&do=login")
    Call<LoginResponse> login(@Query("licence") String licence, @Query(value = "email", encoded = true) String email, @Field("pass") String pass);

    /**
     * Every field except the password goes in the query. Because email is marked encoded, the
     * caller must percent-encode it, since Retrofit passes it through as given.
     */
    @FormUrlEncoded
    @POST("/modules/appcalls/?call=uac&do=register&type=0")
    Call<BaseResponse> registerRegular(@Query("licence") String licence, @Query("name") String name, @Query("address1") String address1,
                                       @Query("address2") String address2, @Query("address3") String address3, @Query("postcode") String postCode,
                                       @Query("tel") String telephone, @Query(value = "email", encoded = true) String email, @Field("pass") String password);

    /**
     * type=1 marks a Facebook registration; it has no form body, and the social token travels in
     * the query.
     */
    @POST("/modules/appcalls/?call=uac&do=register&type=1")
    Call<BaseResponse> registerByFacebook(@Query("licence") String licence, @Query("name") String name, @Query("address1") String address1,
                                          @Query("address2") String address2, @Query("address3") String address3, @Query("postcode") String postCode,
                                          @Query("tel") String telephone, @Query(value = "email", encoded = true) String email, @Query("token") String token);

    /**
     * type=2 marks a Google registration, with the same parameters as the Facebook one.
     */
    @POST("/modules/appcalls/?call=uac&do=register&type=2")
    Call<BaseResponse> registerByGoogle(@Query("licence") String licence, @Query("name") String name, @Query("address1") String address1,
                                          @Query("address2") String address2, @Query("address3") String address3, @Query("postcode") String postCode,
                                          @Query("tel") String telephone, @Query(value = "email", encoded = true) String email, @Query("token") String token);

    /**
     * Facebook login sends email and token as query parameters; the Google variant below differs
     * only in do=glogin.
     */
    @POST("/modules/appcalls/?call=uac&do=flogin")
    Call<LoginResponse> loginByFacebook(@Query("licence") String licence, @Query(value = "email", encoded = true) String email, @Query("token") String token);

    @POST("/modules/appcalls/?call=uac&do=glogin")
    Call<LoginResponse> loginByGoogle(@Query("licence") String licence, @Query(value = "email", encoded = true) String email, @Query("token") String token);

    /**
     * Sends only the licence, with no user token.
     */
    @POST("/modules/appcalls/?call=uac&do=logoff")
    Call<BaseResponse> logout(@Query("licence") String licence);

    @POST("/modules/appcalls/?call=uac&do=forgot")
    Call<BaseResponse> forgotPassword(@Query("licence") String licence, @Query(value = "email", encoded = true) String email);

    /**
     * Account reads and writes take the user token in the query.
     */
    @POST("/modules/appcalls/?call=uac&do=getaccount")
    Call<GetAccountInfoResponse> getAccountInfo(@Query("licence") String licence, @Query("token") String token);

    @POST("/modules/appcalls/?call=uac&do=previousorders")
    Call<PreviousOrdersResponse> getPreviousOrders(@Query("licence") String licence, @Query("token") String token);

    /**
     * Unlike login, email here is not marked encoded, so Retrofit percent-encodes it. A null pass
     * or address line is left out of the request.
     */
    @FormUrlEncoded
    @POST("/modules/appcalls/?call=uac&do=update&type=0")
    Call<BaseResponse> updateAccount(@Query("licence") String licence, @Query("token") String token, @Query("name") String name,
                                     @Query("address1") String address1, @Query("address2") String address2, @Query("address3") String address3,
                                     @Query("email") String email, @Field("pass") String pass, @Query("tel") String telephone);

    /**
     * The mode fixed in the path picks the action: add redeems a voucher code, generate requests a
     * QR code for a number of points, and view lists vouchers.
     */
    @POST("/modules/appcalls/?call=uac&do=offlinepoints&mode=add")
    Call<BaseResponse> doOfflinePointsAdd(@Query("licence") String licence, @Query("token") String token, @Query("code") String voucherCode);

    @POST("/modules/appcalls/?call=uac&do=offlinepoints&mode=generate")
    Call<OfflinePointsQRCode> doOfflinePointsGenerate(@Query("licence") String licence, @Query("token") String token, @Query("points") int points);

    @POST("/modules/appcalls/?call=uac&do=offlinepoints&mode=view")
    Call<OfflinePointsVoucherViewResponse> doOfflinePointsVoucherView(@Query("licence") String licence, @Query("token") String token);

}
