/*
 * Checks a company name against a shared company host and fetches its logo path, then trades a
 * username and password for an auth token on that company's own subdomain host.
 * validateCompanyName writes the subdomain and logo into the shared CompanyInfo, and login reads
 * the subdomain back to build its base URL. The only subdomain setter call here is in
 * validateCompanyName's success path, so that call must succeed before login. On a token, login
 * saves a user URL and the token, reversed, into a private preferences file; isLoggedIn reads that
 * file and logOut wipes it. Both requests are asynchronous and report through the
 * ResponseRunnable: they set success or a status code and then call run.
 */
package ru.draratia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.draratia.app.utils.ResponseRunnable;

public class LoginManager {

    private final static String SCHEME = "https";
    private final static String DOMAIN = ".teamhub.example";
    public final static String WNP_FILE_NAME = "wnp";
    public final static String URL_KEY = "url";
    public final static String Q_KEY = "q";

    /**
     * State shared by both request flows and the getters: validateCompanyName fills the subdomain
     * and logo, and login fills the main page URL and user data.
     */
    private final CompanyInfo companyInfo;
    /**
     * Built once because the company host is fixed; login builds a new Retrofit on every call
     * because its host depends on the stored subdomain.
     */
    private final Retrofit companyRetrofit;

    /**
     * One interface serves both hosts; which host a call reaches depends only on the Retrofit
     * instance that creates the service.
     */
    interface T2WLoginService {
        @GET("/api/companies/{name}")
        Call<ResponseBody> validateCompany(@Path("name") String company);

        @FormUrlEncoded
        @POST("/api/{name}/auth_token_by_password/")
        Call<ResponseBody> requestToken(@Path("name") String name, @Field("password") String p);
    }

    public LoginManager() {
        companyInfo = new CompanyInfo();
        companyRetrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s://company%s", SCHEME, DOMAIN))
                .build();
    }

    public void validateCompanyName(final String companyName, final ResponseRunnable completion) {

        T2WLoginService service = companyRetrofit.create(T2WLoginService.class);
        Call<ResponseBody> result = service.validateCompany(companyName);

        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Success is set from the HTTP status alone; a parse failure below is only
                        // logged and leaves companyInfo unchanged.
                        completion.setSuccess(true);

                        try {
                            // string() consumes the body, which can be read only once.
                            String jsonString = response.body().string();
                            JSONObject responseJson = new JSONObject(jsonString);

                            // getJSONObject and getString throw JSONException when "company" or
                            // "logo" is missing, and the catch below logs it.
                            JSONObject companyJson = responseJson.getJSONObject("company");
                            if (companyJson != null) {
                                // The subdomain is the name exactly as passed in, and login later
                                // puts it into its host name.
                                companyInfo.setSubdomain(companyName);
                                companyInfo.setLogoUrl(companyJson.getString("logo"));
                            }

                        } catch (IOException | JSONException e) {
                            Log.e(this.getClass().getSimpleName(), e.getMessage());
                        }

                    } else {
                        completion.setSuccess(false);
                        // A non-2xx response passes its HTTP code on for the caller to inspect.
                        completion.setStatusCode(response.code());
                    }
                }
                // Reached on every onResponse path, after the success or failure fields are set.
                completion.run();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network error has no HTTP code, so only the failure flag is set.
                completion.setSuccess(false);
                completion.run();
            }
        });
    }

    public void login(final Context context, final String username, final String password, final ResponseRunnable completion) {

        Retrofit loginRetrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s://%s%s", SCHEME, companyInfo.getSubdomain(), DOMAIN))
                .build();

        String encodedName = "";
        try {
            // The name is percent-encoded once here for the stored user URL, e.g. "a b" becomes
            // "a+b"; the token path takes the plain name, which Retrofit encodes itself.
            encodedName = URLEncoder.encode(username, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the name stays empty and the stored user URL ends in "/api/".
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }

        // Copied into a final local so the anonymous callback can capture it.
        final String finalEncodedName = encodedName;

        T2WLoginService service = loginRetrofit.create(T2WLoginService.class);
        // The {name} path segment gets the raw username, and the password goes as a form field.
        Call<ResponseBody> tokenResult = service.requestToken(username, password);

        tokenResult.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    if (response.isSuccessful() && response.body() != null) {

                        completion.setSuccess(true);

                        try {
                            String jsonString = response.body().string();
                            JSONObject responseJson = new JSONObject(jsonString);
                            // getString throws when "auth_token" is missing, so the branch below
                            // runs only when the response carries a token.
                            String token = responseJson.getString("auth_token");

                            if (token != null) {
                                String userUrl = String.format("%s://%s%s/api/%s",
                                        SCHEME,
                                        companyInfo.getSubdomain(),
                                        DOMAIN,
                                        finalEncodedName);

                                // Same file and keys that isLoggedIn and logOut use.
                                SharedPreferences prefs = context.getSharedPreferences(WNP_FILE_NAME, Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = prefs.edit();

                                editor.putString(URL_KEY, userUrl);
                                // the token is stored reversed
                                String reverseToken = new StringBuilder(token).reverse().toString();
                                editor.putString(Q_KEY, reverseToken);
                                // apply writes to disk in the background, but the in-memory values
                                // are visible at once to isLoggedIn.
                                editor.apply();

                                // Continuing the example, this gives ".../api/a+b/login".
                                companyInfo.setMainPageUrl(String.format("%s/login", userUrl));
                                // Here the token is kept unreversed, as a name=value pair.
                                companyInfo.setUserData(String.format("authentication_token=%s", token));

                                postUserData(finalEncodedName);
                            }

                        } catch (IOException | JSONException e) {
                            Log.e(this.getClass().getSimpleName(), e.getMessage());
                        }

                    } else {
                        completion.setSuccess(false);
                        completion.setStatusCode(response.code());
                    }
                }
                // Runs after the preferences are written, so a completion handler can call
                // isLoggedIn and see the saved values.
                completion.run();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                completion.setSuccess(false);
                completion.run();
            }
        });
    }

    private void postUserData(String name) {

    }

    /**
     * Logged in means both the user URL and the reversed token are non-empty; a missing key
     * defaults to "" and counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WNP_FILE_NAME, Context.MODE_PRIVATE);
        String url = prefs.getString(URL_KEY, "");
        String q = prefs.getString(Q_KEY, "");
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(q);
    }

    public void logOut(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WNP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in the file, not only the two that login writes.
        editor.clear().apply();
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    public String getLogoUrl() {
        if (companyInfo.getLogoUrl() == null) {
            return null;
        }
        return String.format("%s://company%s%s", SCHEME, DOMAIN, companyInfo.getLogoUrl());
    }
}
