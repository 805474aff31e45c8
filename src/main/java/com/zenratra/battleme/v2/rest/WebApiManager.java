/*
 * Builds the app's one REST client on first demand and declares every server call it can make.
 * getApi picks a server root from AppInfo2.APP_VERSION and configures Gson with two custom
 * deserializers. It stacks three OkHttp interceptors: one for per-request timeouts, one for stored
 * cookies, locales and user agent, and one that saves response cookies. It then wraps all of this
 * in a Retrofit 1 RestAdapter that adds auth and client headers to every call. The stored cookie
 * set in AppPrefs links requests: each response that carries Set-Cookie replaces it, and every
 * later request sends it back. IWebApi maps each Java method to an HTTP verb, path and parameter
 * encoding.
 */
package com.zenratra.battleme.v2.rest;

import android.text.TextUtils;

import com.zenratra.battleme.BattleMeApplication;
import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.Beat;
import com.zenratra.battleme.v2.model.Chat;
import com.zenratra.battleme.v2.model.Crew;
import com.zenratra.battleme.v2.model.CrewUpdate;
import com.zenratra.battleme.v2.model.Feedback;
import com.zenratra.battleme.v2.model.HashTag;
import com.zenratra.battleme.v2.model.Invite;
import com.zenratra.battleme.v2.model.Message;
import com.zenratra.battleme.v2.model.Photo;
import com.zenratra.battleme.v2.model.Token;
import com.zenratra.battleme.v2.model.Track;
import com.zenratra.battleme.v2.model.User;
import com.zenratra.battleme.v2.model.UserUpdate;
import com.zenratra.battleme.v2.model.ViewPoint;
import com.zenratra.battleme.v2.model.discovery.DiscoverySection;
import com.zenratra.battleme.v2.model.news.Feed;
import com.zenratra.battleme.v2.model.playlist.Playlist;
import com.zenratra.battleme.v2.model.playlist.PlaylistItem;
import com.zenratra.battleme.v2.model.playlist.PlaylistUpdate;
import com.zenratra.battleme.v2.model.record.FavoriteWrapper;
import com.zenratra.battleme.v2.model.rest.DELETEBODY;
import com.zenratra.battleme.v2.model.rest.deserializer.DiscoverySectionDeserializer;
import com.zenratra.battleme.v2.model.rest.deserializer.FeedDeserializer;
import com.zenratra.battleme.v2.model.rest.request.AddToHotRequest;
import com.zenratra.battleme.v2.model.rest.request.BeatMetricsRequest;
import com.zenratra.battleme.v2.model.rest.request.ComplaintRequest;
import com.zenratra.battleme.v2.model.rest.request.CreateChatRequest;
import com.zenratra.battleme.v2.model.rest.request.CreateCrewRequest;
import com.zenratra.battleme.v2.model.rest.request.CrewMemberUpdateRequest;
import com.zenratra.battleme.v2.model.rest.request.InviteRequest;
import com.zenratra.battleme.v2.model.rest.request.JudgeTokenRequest;
import com.zenratra.battleme.v2.model.rest.request.OnboardingLevelUpRequest;
import com.zenratra.battleme.v2.model.rest.request.PlaylistCreateRequest;
import com.zenratra.battleme.v2.model.rest.request.PlaylistUpdateItems;
import com.zenratra.battleme.v2.model.rest.request.RegisterDeviceRequest;
import com.zenratra.battleme.v2.model.rest.request.SendMessageRequest;
import com.zenratra.battleme.v2.model.rest.request.SetChatReadFlagRequest;
import com.zenratra.battleme.v2.model.rest.request.TrackUpdateRequest;
import com.zenratra.battleme.v2.model.rest.request.UidRequest;
import com.zenratra.battleme.v2.model.rest.request.UploadContestTrackRequest;
import com.zenratra.battleme.v2.model.rest.request.ValidatePurchaseRequest;
import com.zenratra.battleme.v2.model.rest.response.AssignInviteResponse;
import com.zenratra.battleme.v2.model.rest.response.BooleanResponse;
import com.zenratra.battleme.v2.model.rest.response.CanUploadResponse;
import com.zenratra.battleme.v2.model.rest.response.CollectionItemsResponse;
import com.zenratra.battleme.v2.model.rest.response.ContestsListResponse;
import com.zenratra.battleme.v2.model.rest.response.ForgotPasswordResponse;
import com.zenratra.battleme.v2.model.rest.response.GetBattlesResponse;
import com.zenratra.battleme.v2.model.rest.response.GetBeatsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetBenjisResponse;
import com.zenratra.battleme.v2.model.rest.response.GetChatsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetCommentsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetDiscoveryContentResponse;
import com.zenratra.battleme.v2.model.rest.response.GetFavoritesResponse;
import com.zenratra.battleme.v2.model.rest.response.GetFeedItemsGeneralResponse;
import com.zenratra.battleme.v2.model.rest.response.GetFeedStatsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetFeedsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetHashTagsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetInvitesResponse;
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse;
import com.zenratra.battleme.v2.model.rest.response.GetMentionsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetMessagesResponse;
import com.zenratra.battleme.v2.model.rest.response.GetPhotosResponse;
import com.zenratra.battleme.v2.model.rest.response.GetProfileSkinByPackIdResponse;
import com.zenratra.battleme.v2.model.rest.response.GetProfileSkinPacksResponse;
import com.zenratra.battleme.v2.model.rest.response.GetRegionsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetRhymesResponse;
import com.zenratra.battleme.v2.model.rest.response.GetSettingsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetShowRapRuNewsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetTopItemsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetTracksResponse;
import com.zenratra.battleme.v2.model.rest.response.GetTracksWithFeatsResponse;
import com.zenratra.battleme.v2.model.rest.response.GetTypedListResultResponse;
import com.zenratra.battleme.v2.model.rest.response.GetUserAccountResponse;
import com.zenratra.battleme.v2.model.rest.response.GetUserUnreadStateResponse;
import com.zenratra.battleme.v2.model.rest.response.GetUsersWithTimeResponse;
import com.zenratra.battleme.v2.model.rest.response.GetVersResponse;
import com.zenratra.battleme.v2.model.rest.response.OnboardingLevelUpResponse;
import com.zenratra.battleme.v2.model.rest.response.RadioResponse;
import com.zenratra.battleme.v2.model.rest.response.ServerHealthResponse;
import com.zenratra.battleme.v2.model.rest.response.SetUsersRegionsResponse;
import com.zenratra.battleme.v2.model.rest.response.SignInResponse;
import com.zenratra.battleme.v2.model.rest.response.StringResponse;
import com.zenratra.battleme.v2.model.rest.response.TopItemsResponse;
import com.zenratra.battleme.v2.model.rest.response.UsersOnlineResponse;
import com.zenratra.battleme.v2.model.rest.response.VoteForFeedResponse;
import com.zenratra.battleme.v2.model.rest.response.WhatsNewResponse;
import com.zenratra.battleme.v2.model.top.TopBattle;
import com.zenratra.battleme.v2.model.top.TopBeat;
import com.zenratra.battleme.v2.model.top.TopCrew;
import com.zenratra.battleme.v2.model.top.TopCrewOld;
import com.zenratra.battleme.v2.model.top.TopFeed;
import com.zenratra.battleme.v2.model.top.TopItem;
import com.zenratra.battleme.v2.model.top.TopPromoTrack;
import com.zenratra.battleme.v2.model.tournament.Contest;
import com.zenratra.battleme.v2.model.tournament.ContestTrack;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import androidx.core.os.LocaleListCompat;
import unnamed.AuthProvider;
import unnamed.NetworkErrorHandler;
import unnamed.ApiCallback;
import unnamed.AppPrefs;
import unnamed.TextUtils2;
import unnamed.UserSession;
import unnamed.AppInfo2;

/**
 * Builds the REST client and holds the interface that describes all requests.
 *
 */
public class WebApiManager {
    /**
     * Cached client shared by all callers. It stays null until the first getApi call and is reused
     * after that. Because it is public and non-final, setting it back to null makes the next
     * getApi call build a fresh client with a newly chosen endpoint.
     */
    public static IWebApi api;

    /**
     * Lazily builds and caches the IWebApi proxy. The endpoint, Gson setup, interceptor chain and
     * RestAdapter are created only on the call that finds api null. The interceptors still read
     * cookies, locales and the auth token again on each request, so those values stay current
     * without a rebuild.
     */
    public static IWebApi getApi() {

        // The check has no lock around it. Two threads that both see null before either assigns
        // can each build an adapter, and the last assignment wins.
        if (api == null) {

            // Switch between APIs
            String endpoint;
            // Chooses the server root from a string resource. 3 selects prod and 2 selects stage.
            // 1 and any other value, such as 0 or 4, fall through to the dev root.
            switch (AppInfo2.APP_VERSION) {

                case 3:
                    endpoint = TextUtils2.getString(R.string.root_url_prod);
                    break;

                case 2:
                    endpoint = TextUtils2.getString(R.string.root_url_stage);
                    break;

                // Case 1 shares the default branch, and no break is needed because it is the last
                // branch of the switch.
                case 1:
                default:
                    endpoint = TextUtils2.getString(R.string.root_url_dev);

            }

            // Deserializer
            GsonBuilder gsonBuilder = new GsonBuilder();

            // Lenient mode lets Gson accept relaxed JSON syntax in server responses instead of
            // failing, for example unquoted names or single-quoted strings.
            gsonBuilder.setLenient();
            // Any Feed in a response is built by FeedDeserializer rather than by reflection. This
            // covers both a top-level Feed, as in getFeedByUid, and a Feed nested inside response
            // wrappers.
            gsonBuilder.registerTypeAdapter(Feed.class, new FeedDeserializer());
            // DiscoverySection values, such as those in the getDiscoveryContent response, are
            // parsed the same way through their own deserializer.
            gsonBuilder.registerTypeAdapter(DiscoverySection.class, new DiscoverySectionDeserializer());

            // This Gson instance becomes the RestAdapter's converter, so it serialises every @Body
            // and parses every response body.
            Gson gson = gsonBuilder.create();

            // HTTP client
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new okhttp3.Interceptor() {
                        // First application interceptor. OkHttp runs application interceptors in
                        // the order they are added, so this one wraps the other two. The timeouts
                        // it sets on the chain therefore apply to everything downstream, including
                        // the network call itself.
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // Per-request timeouts may be overridden by special headers, which are stripped before sending
                            Request request = chain.request();

                            // Starts from the client-wide values configured below, which are 30 s
                            // each, expressed here in milliseconds.
                            int connectTimeout = chain.connectTimeoutMillis();
                            int readTimeout = chain.readTimeoutMillis();
                            int writeTimeout = chain.writeTimeoutMillis();

                            // OkHttp header lookups ignore case. The override headers are expected
                            // to hold plain millisecond counts; for example, "READ_TIMEOUT: 60000"
                            // gives a 60 s read timeout for that request only.
                            String connectTimeoutHeader = request.header("CONNECT_TIMEOUT");
                            String readTimeoutHeader = request.header("READ_TIMEOUT");
                            String writeTimeoutHeader = request.header("WRITE_TIMEOUT");

                            // TextUtils.isEmpty treats both an absent (null) header and an empty
                            // value as no override. A non-numeric value makes Integer.valueOf
                            // throw NumberFormatException out of the interceptor, and the request
                            // fails.
                            if (!TextUtils.isEmpty(connectTimeoutHeader)) {
                                connectTimeout = Integer.valueOf(connectTimeoutHeader);
                            }
                            if (!TextUtils.isEmpty(readTimeoutHeader)) {
                                readTimeout = Integer.valueOf(readTimeoutHeader);
                            }
                            if (!TextUtils.isEmpty(writeTimeoutHeader)) {
                                writeTimeout = Integer.valueOf(writeTimeoutHeader);
                            }

                            // The control headers are removed so they only steer the client and
                            // are never sent to the server.
                            Request.Builder builder = request.newBuilder();
                            builder.removeHeader("CONNECT_TIMEOUT");
                            builder.removeHeader("READ_TIMEOUT");
                            builder.removeHeader("WRITE_TIMEOUT");

                            // Each with…Timeout call returns a chain copy carrying the new value.
                            // The stripped request then proceeds through that copy, so the
                            // overrides last only for this request.
                            return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                                    .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                                    .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                                    .proceed(builder.build());
                        }
                    })
                    .addInterceptor(new okhttp3.Interceptor() {
                        // Second interceptor. It decorates each outgoing request with the saved
                        // cookies, an Accept-Language list built from the device locales, and a
                        // User-Agent from AppInfo2.
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // Add cookies to every request
                            Request.Builder builder = chain.request().newBuilder();

                            // The stored set is empty until a response has delivered Set-Cookie,
                            // so early requests carry no Cookie header. addHeader appends, so each
                            // stored entry becomes its own Cookie header line.
                            Set<String> cookies = AppPrefs.getInstance().getStringSet("header_cookies", new HashSet<String>());
                            for (String cookie : cookies) {
                                builder.addHeader("Cookie", cookie);
                            }

                            // Add locales to every request
                            LocaleListCompat localeList = LocaleListCompat.getDefault();

                            // Builds the Accept-Language value from the device's preferred
                            // locales, in their order. For locales en-US then de-DE the result is
                            // "en-US;q=1.0, de-DE;q=0.9".
                            StringBuilder value = new StringBuilder();
                            int size = localeList.size();

                            for (int i = 0; i < size; i++) {
                                Locale locale = localeList.get(i);

                                value.append(locale.getLanguage()).append("-").append(locale.getCountry());
                                // Only two weights exist. The first locale gets 1.0, and every
                                // later locale gets 0.9 no matter how far down the list it is.
                                value.append(";q=").append(i == 0 ? "1.0" : "0.9");

                                // The separator goes only between entries, so a single locale
                                // yields just "xx-YY;q=1.0" with no trailing comma.
                                if (i < size - 1) {
                                    value.append(", ");
                                }
                            }

                            // addHeader appends rather than replaces, so a request that already
                            // set Accept-Language would carry both values.
                            builder.addHeader("Accept-Language", value.toString());

                            // Add user agent to every request
                            builder.addHeader("User-Agent", AppInfo2.buildVersionString());

                            return chain.proceed(builder.build());
                        }
                    })
                    .addInterceptor(new okhttp3.Interceptor() {
                        // Third and innermost of the three interceptors. It calls proceed before
                        // doing anything, so it sees the request already decorated by the cookie
                        // interceptor, and it reads the raw response before the outer interceptors
                        // return.
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // Parse cookies from each response
                            final okhttp3.Response originalResponse = chain.proceed(chain.request());

                            // Get cookies if they exist
                            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                                // Collects every Set-Cookie value of this response exactly as
                                // received. A HashSet drops exact duplicates and keeps no order.
                                Set<String> cookies = new HashSet<>();
                                for (String header : originalResponse.headers("Set-Cookie")) {
                                    cookies.add(header);
                                }

                                // Overwrites the whole stored set rather than merging, so cookies
                                // from earlier responses that are not repeated here are dropped. A
                                // response with no Set-Cookie skips this block and leaves the
                                // stored set as it was.
                                AppPrefs.getInstance().putStringSet("header_cookies", cookies);
                            }

                            // The response is passed on unchanged; reading its headers does not
                            // consume the body.
                            return originalResponse;
                        }
                    })
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build()
                    ;

            // Assembles the Retrofit 1 adapter: the endpoint chosen above, logging off,
            // NetworkErrorHandler for failures, and the OkHttp client wrapped by Ok3Client. It
            // then adds the header interceptor and the Gson converter, and create turns IWebApi
            // into a live proxy.
            api = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setErrorHandler(new NetworkErrorHandler())
                    .setClient(new Ok3Client(client))
                    .setRequestInterceptor(new RequestInterceptor() {
                        // Retrofit 1 calls this for every request before handing it to the client,
                        // so these headers are already on the request when the OkHttp interceptors
                        // see it. The auth token is read from UserSession each time, so sign-in
                        // and sign-out take effect without rebuilding the client.
                        @Override
                        public void intercept(RequestFacade request) {
                            // Common headers for every request, including the auth token
                            request.addHeader("X-Auth-Token", UserSession.getAuthToken());
                            // The API version header is the fixed string "3". It does not depend
                            // on the APP_VERSION switch that chose the endpoint.
                            request.addHeader("X-API-Version", "3");
                            request.addHeader("X-Client-Name", BattleMeApplication.getAppContext().getPackageName());
                            request.addHeader("X-Client-Version", String.valueOf(AppInfo2.parseBuildCode(20000018)));
                            request.addHeader("X-ZID", AppInfo2.getZid());
                        }
                    })
                    .setConverter(new GsonConverter(gson))
                    .build()
                    .create(IWebApi.class);
        }
        // Later calls return the same proxy; endpoint and converter changes need api reset to null
        // first.
        return api;
    }

    public interface IWebApi {
        /**
         * Form-encoded POST that sends the numeric id as the userId field.
         */
        @FormUrlEncoded
        @POST("/users/follow")
        void followUser(@Field("userId") int userId, ApiCallback<Object> callback);

        /**
         * Same endpoint and field as followUser. The field carries whatever string the caller
         * passes, so several ids can be sent in one call if the caller formats them that way.
         */
        @FormUrlEncoded
        @POST("/users/follow")
        void followUsers(@Field("userId") String userIdString, ApiCallback<Object> callback);

        @FormUrlEncoded
        @POST("/users/unfollow")
        void unfollowUser(@Field("userId") int userId, ApiCallback<Object> callback);

        /**
         * Multipart upload. The file goes as the "file" part, and the callback receives the
         * updated User.
         */
        @Multipart
        @POST("/users/userpic")
        void setPicture(@Part("file") TypedFile file, ApiCallback<User> model);

        /**
         * The UserUpdate body is serialised to JSON by the Gson converter. Partial updates depend
         * on which fields the body sets.
         */
        @PATCH("/users/{userId}")
        void updateUser(@Path("userId") int userId, @Body UserUpdate user, ApiCallback<User> model);

        @Multipart
        @POST("/users/{userId}/background")
        void setUserBackground(@Path("userId") int userId, @Part("file") TypedFile file, ApiCallback<User> callback);

        /**
         * Reuses the UserUpdate body type on a separate password path.
         */
        @PATCH("/users/{userId}/password")
        void updateUserPassword(@Path("userId") int userId, @Body UserUpdate user, ApiCallback<User> model);

        /**
         * start and count are boxed, so passing null omits them. userId and feat are primitives
         * and are always sent; feat goes as "true" or "false".
         */
        @GET("/battles")
        @Headers("Content-Type: application/json")
        void getBattles(@Query("userId") int userId, @Query("start") Integer start, @Query("count") Integer count,
                        @Query("feat") boolean hasFeatOrIsAcceptedFeatOrWasOwner, ApiCallback<GetBattlesResponse> response
        );

        /**
         * ids go as one query string that the caller builds; its format is not fixed here.
         */
        @GET("/battles/ids")
        void getBattlesByIds(@Query("ids") String ids, ApiCallback<GetBattlesResponse> callback);

        /**
         * Three user lookups with different addressing: id in the path here, id as a query
         * parameter next, and user name after that.
         */
        @GET("/users/{userId}/profile")
        void getUser(@Path("userId") int userId, ApiCallback<User> model);

        @GET("/users")
        void getUserInfo(@Query("userId") int userId, ApiCallback<User> callback);

        @GET("/users/profile")
        void getUserInfoByUsername(@Query("userName") String userName, ApiCallback<User> callback);

        @GET("/users/followees")
        void getUserFollowing(@Query("userId") int userId, @Query("start") int start, @Query("count") int count, ApiCallback<GetUsersWithTimeResponse> callback);

        @GET("/users/followers")
        void getUserFollowers(@Query("userId") int userId, @Query("start") int start, @Query("count") int count, ApiCallback<GetUsersWithTimeResponse> callback);

        @GET("/users/competitors")
        void getCompetitors(@Query("count") int count, ApiCallback<GetListUsersResponse> callback);

        @GET("/users/accounts-to-follow")
        void getUsersToFollow(@Query("count") int count, ApiCallback<GetListUsersResponse> callback);

        /**
         * Synchronous search for judge candidates. Because it blocks, it must run off Android's
         * main thread, where network calls are rejected. excludeUsers is a caller-built string.
         */
        @GET("/battle-judges")
        GetListUsersResponse searchBattleJudgeSync(@Query("q") String query, @Query("start") Integer start, @Query("count") int count, @Query("excludeUsers") String excludeUsers);

        /**
         * Synchronous opponent search. inviteUid may be null and is then omitted.
         */
        @GET("/battle-opponents")
        GetListUsersResponse searchBattleOpponentSync(@Query("q") String query, @Query("start") Integer start, @Query("count") int count, @Query("inviteUid") String inviteUid);

        /**
         * Blocking twin of searchUsers below, with the same path and query parameters.
         */
        @GET("/users/search")
        GetListUsersResponse searchUsersSync(@Query("q") String query,
                                             @Query("start") Integer start,
                                             @Query("count") int count,
                                             @Query("returnMe") boolean returnMe,
                                             @Query("ignoreRegion") boolean ignoreRegion
        );

        /**
         * Asynchronous version of searchUsersSync. returnMe and ignoreRegion are always sent
         * because they are primitives.
         */
        @GET("/users/search")
        void searchUsers(@Query("q") String query,
                         @Query("start") Integer start,
                         @Query("count") int count,
                         @Query("returnMe") boolean returnMe,
                         @Query("ignoreRegion") boolean ignoreRegion,
                         ApiCallback<GetListUsersResponse> callback
        );

        @GET("/users/by-account")
        void getUserByAccount(@Query("accountType") String accountType, @Query("socialId") String socialId, ApiCallback<User> callback);

        /**
         * Registers a profile view and returns the resulting ViewPoint.
         */
        @FormUrlEncoded
        @POST("/users/view")
        void setViewPoint(@Field("userId") int userId, ApiCallback<ViewPoint> callback);

        @GET("/users/{userId}/blocked-users")
        void getUserBlockList(@Path("userId") int userId, ApiCallback<GetListUsersResponse> callback);

        /**
         * Adds to the block list with a form POST. Removal below uses DELETE with the id in the
         * query string instead, because that DELETE sends no body.
         */
        @FormUrlEncoded
        @POST("/users/{userId}/blocked-users")
        void addUserToBlockList(@Path("userId") int userId, @Field("blockedUserId") int blockedUserId, ApiCallback<Void> callback);

        @DELETE("/users/{userId}/blocked-users")
        void removeUserFromBlockList(@Path("userId") int userId, @Query("blockedUserId") int blockedUserId, ApiCallback<Void> callback);

        /**
         * userId is typed as a String here, unlike most calls that take an int.
         */
        @GET("/users/list-accounts")
        void getUserAccounts(@Query("userId") String userId, ApiCallback<GetUserAccountResponse> callback);

        /**
         * Old clan endpoint. start and count are optional and omitted when null.
         */
        @Deprecated
        @GET("/clans/{id}/users")
        void getClanMembers(@Path("id") int clanId, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetListUsersResponse> callback);

        @GET("/users/favorites")
        void getFavorites(@Query("userId") int userId, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetFavoritesResponse> callback);

        /**
         * Adding and removing favorites share a path. The int type field tells the server which
         * kind of item itemId refers to, and both calls return a FavoriteWrapper.
         */
        @FormUrlEncoded
        @POST("/users/favorites")
        void addToFavorites(@Field("userId") int userId, @Field("itemId") int itemId, @Field("type") int type, ApiCallback<FavoriteWrapper> callback);

        /**
         * The ComplaintRequest is sent as JSON.
         */
        @Headers("Content-Type: application/json")
        @POST("/complaints")
        void postComplaint(@Body ComplaintRequest request, ApiCallback<Void> callback);

        /**
         * Same parameters as addToFavorites, but sent as query parameters on a DELETE.
         */
        @DELETE("/users/favorites")
        void removeFromFavorites(@Query("userId") int userId, @Query("itemId") int itemId, @Query("type") int type, ApiCallback<FavoriteWrapper> callback);

        /**
         * Cursor paging by string ids: maxId asks for older items and sinceId for newer ones,
         * going by their names. Any of the three may be null and is then left out.
         */
        @GET("/feed/{section}")
        void getFeedForSection(@Path("section") String section, @Query("maxId") String maxId, @Query("sinceId") String sinceId, @Query("count") Integer count, ApiCallback<GetFeedsResponse> callback);

        /**
         * The Feed result passes through FeedDeserializer. The sync twin below uses the same path.
         */
        @GET("/uid-entities/{uid}")
        @Headers("Content-Type: application/json")
        void getFeedByUid(@Path("uid") String uid, ApiCallback<Feed> callback);

        /**
         * Blocking form of getFeedByUid, returning the Feed directly.
         */
        @GET("/uid-entities/{uid}")
        @Headers("Content-Type: application/json")
        Feed getFeedByUidSync(@Path("uid") String uid);

        /**
         * Both segments come from the caller: feedType is the first path segment and uid the
         * second.
         */
        @GET("/{feedType}/{uid}/judges")
        @Headers("Content-Type: application/json")
        void getFeedJudges(@Path("feedType") String feedType, @Path("uid") String uid, ApiCallback<GetListUsersResponse> callback);

        /**
         * The AddToHotRequest is sent as JSON, and the result is left untyped as Object.
         */
        @Headers("Content-Type: application/json")
        @POST("/feed/add-to-hot")
        void addToHot(@Body AddToHotRequest addToHotRequest, ApiCallback<Object> model);

        /**
         * Mentions use the same maxId/sinceId/count paging as the section feeds.
         */
        @GET("/mentions")
        @Headers("Content-Type: application/json")
        void getFeedMentions(@Query("maxId") String maxId, @Query("sinceId") String sinceId, @Query("count") Integer count, ApiCallback<GetMentionsResponse> callback);

        /**
         * parentUid gives the context for the candidate list, and q filters it.
         */
        @GET("/users/mention-candidates")
        @Headers("Content-Type: application/json")
        void getUsersMentionCandidates(@Query("parentUid") String parentUid, @Query("q") String query, ApiCallback<GetListUsersResponse> callback);

        /**
         * All five parameters are always sent, but a null query or orderBy is omitted. The
         * response wrapper is generic, and here it holds Beat items.
         */
        @GET("/beats")
        void getBeats(@Query("start") int start, @Query("count") int count, @Query("os") int os, @Query("query") String query, @Query("orderBy") String orderBy, ApiCallback<GetBeatsResponse<Beat>> callback);

        /**
         * The query key here is "OS", spelled exactly as in the annotation, which is a different
         * key from the "os" used by getBeats.
         */
        @Headers("Content-Type: application/json")
        @GET("/beats/{beatId}")
        void getBeatById(@Path("beatId") int beatId, @Query("OS") int OS, ApiCallback<Beat> callback);

        /**
         * Same generic wrapper as getBeats, but filled with Integer values.
         */
        @GET("/beats/validity")
        void getBeatsValidity(@Query("ids") String idsStr, ApiCallback<GetBeatsResponse<Integer>> callback);

        /**
         * Form POST. type is turned into text with String.valueOf, and root goes as "true" or
         * "false". Null strings such as email or tokenSecret are omitted, so one method covers
         * password sign-in and token-based providers.
         */
        @FormUrlEncoded
        @POST("/sign-in")
        void signIn(@Field("type") AuthProvider type, @Field("user") String username, @Field("password") String password, @Field("email") String email, @Field("token") String token, @Field("secret") String tokenSecret, @Field("deviceType") String deviceType, @Field("deviceId") String deviceId, @Field("uid") String uid, @Field("phoneNumber") String phoneNumber, @Field("root") boolean jailBreak, @Field("serialNumber") String serialNumber, @Field("androidId") String androidId, @Field("androidSdk") int androidSdk, @Field("advertisingId") String advertisingId, @Field("adjustId") String adjustId, ApiCallback<SignInResponse> callback);

        /**
         * Registration form that sends the same device and identifier fields as signIn, plus
         * email, display name and location.
         */
        @FormUrlEncoded
        @POST("/sign-up")
        void signUp(@Field("email") String email, @Field("user") String username, @Field("displayName") String displayName, @Field("password") String password, @Field("deviceType") String deviceType, @Field("deviceId") String deviceId, @Field("uid") String uid, @Field("location") String location, @Field("phoneNumber") String phoneNumber, @Field("root") boolean jailBreak, @Field("serialNumber") String serialNumber, @Field("androidId") String androidId, @Field("androidSdk") int androidSdk, @Field("advertisingId") String advertisingId, @Field("adjustId") String adjustId, ApiCallback<SignInResponse> callback);

        /**
         * input is a single free-form field passed through as given.
         */
        @FormUrlEncoded
        @POST("/users/password-reset")
        void forgotPassword(@Field("input") String input, ApiCallback<ForgotPasswordResponse> callback);

        /**
         * POST without parameters or body; only the common headers are sent.
         */
        @POST("/send-verification-email")
        void resendLink(ApiCallback<Void> model);

        @FormUrlEncoded
        @POST("/promo-code")
        void sendPromoCode(@Field("code") String promoCode, ApiCallback<StringResponse> callback);

        /**
         * DELETE without parameters. The client-side cookie set is not cleared by this
         * declaration.
         */
        @DELETE("/sign-out")
        void signOut(ApiCallback<Void> callback);

        /**
         * Battle lookup by string uid. The two calls below use the numeric id path instead, one
         * asynchronous and one blocking.
         */
        @GET("/battles/{uid}")
        @Headers("Content-Type: application/json")
        void getBattleByUid(@Path("uid") String uid, ApiCallback<Battle> response);

        @GET("/battles/id/{battleId}")
        void getBattleById(@Path("battleId") int battleId, ApiCallback<Battle> response);

        @GET("/battles/id/{battleId}")
        Battle getBattleByIdSync(@Path("battleId") int battleId);

        /**
         * feat is boxed, so null omits the field entirely rather than sending false.
         */
        @FormUrlEncoded
        @POST("/battles/invite/accept")
        void acceptInvite(@Field("inviteId") int inviteId, @Field("trackId") int trackId, @Field("feat") Boolean iAmRealRapArtist, ApiCallback<Battle> model);

        /**
         * The response is an Invite rather than a Battle.
         */
        @FormUrlEncoded
        @POST("/battles/promocode/accept")
        void acceptPromoCode(@Field("promoCode") String promoCode, ApiCallback<Invite> model);

        /**
         * PUT with a form-encoded body that carries only the visible flag.
         */
        @PUT("/battles/{battleId}")
        @FormUrlEncoded
        void changeBattleVisibility(@Path("battleId") int battleId, @Field("visible") boolean visible, ApiCallback<Void> model);

        /**
         * Lists the battle invites for the given user.
         */
        @GET("/battles/invites")
        void getInvites(@Query("userId") int userId, ApiCallback<GetInvitesResponse> model);

        /**
         * inviteId is always sent, and promoCode is omitted when null.
         */
        @GET("/battles/invite")
        void getInvite(@Query("inviteId") int inviteId, @Query("promoCode") String promoCode, ApiCallback<Invite> model);

        /**
         * start and count are optional.
         */
        @GET("/photos")
        void getUserPhotos(@Query("userId") int userId, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetPhotosResponse> callback);

        /**
         * Multipart upload whose comment text travels as a separate part next to the file.
         */
        @Multipart
        @POST("/photos")
        void uploadPhoto(@Part("file") TypedFile file, @Part("comment") String text, ApiCallback<Photo> response);

        /**
         * Deletes by uid, and the Void callback gets no body.
         */
        @DELETE("/photos/{uid}")
        void deletePhoto(@Path("uid") String uid, ApiCallback<Void> response);

        /**
         * Blocking call that returns the parsed ServerHealthResponse, with no parameters.
         */
        @GET("/helper/health")
        ServerHealthResponse getServerHealthSync();

        /**
         * These calls use retrofit.Callback directly rather than ApiCallback.
         */
        @GET("/helper/android/version")
        void getAndroidVersion(retrofit.Callback<GetVersResponse> callback);

        @GET("/settings")
        void getSettings(retrofit.Callback<GetSettingsResponse> callback);

        /**
         * The profile, wall and feed skin setters share one shape: a form field with the skin id
         * and a BooleanResponse result.
         */
        @FormUrlEncoded
        @POST("/users/profile-skin")
        void setUserProfileSkin(@Field("skinId") int skinId, ApiCallback<BooleanResponse> callback);

        @FormUrlEncoded
        @POST("/users/wall-skin")
        void setUserWallSkin(@Field("skinId") int skinId, ApiCallback<BooleanResponse> callback);

        @FormUrlEncoded
        @POST("/users/feed-skin")
        void setUserFeedSkin(@Field("skinId") int skinId, ApiCallback<BooleanResponse> callback);

        /**
         * regionsStr is a single caller-built string.
         */
        @FormUrlEncoded
        @POST("/users/regions")
        void setUsersRegions(@Field("regions") String regionsStr, ApiCallback<SetUsersRegionsResponse> callback);

        /**
         * type picks the shop section in the path. os is always sent, while start and count are
         * optional.
         */
        @GET("/shop/{type}")
        void getSkinPacks(@Path("type") String type, @Query("os") int os, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetProfileSkinPacksResponse> callback);

        /**
         * Two path values: the shop type and the numeric pack id.
         */
        @GET("/shop/{type}/{id}/skins")
        void getSkinsByPackId(@Path("type") String type, @Path("id") int id, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetProfileSkinByPackIdResponse> callback);

        /**
         * The JudgeTokenRequest is sent as JSON with an explicit UTF-8 charset.
         */
        @Headers("Content-Type: application/json;charset=UTF-8")
        @POST("/helper/expert-session-token")
        void judgeToken(@Body JudgeTokenRequest JudgeTokenRequest, ApiCallback<Void> callback);

        /**
         * POST with no body; the Content-Type header is still set.
         */
        @Headers("Content-Type: application/json")
        @POST("/privacy/request-collected-data")
        void privacyRequestCollectedData(ApiCallback<Void> successCallback);

        @Headers("Content-Type: application/json")
        @POST("/privacy/request-account-erasure")
        void privacyRequestRemoveAccount(ApiCallback<Void> successCallback);

        /**
         * Four form fields go with the feedback; null ones are omitted.
         */
        @FormUrlEncoded
        @POST("/helper/feedback")
        void sendFeedback(@Field("email") String userEmail, @Field("message") String message, @Field("type") String type, @Field("meta") String meta, ApiCallback<Feedback> callback);

        /**
         * Blocking and asynchronous forms of the same request; the async one takes a plain
         * retrofit.Callback.
         */
        @GET("/helper/show-rapru")
        GetShowRapRuNewsResponse getShowRapRuNewsSync();

        @GET("/helper/show-rapru")
        void getShowRapRuNews(retrofit.Callback<GetShowRapRuNewsResponse> callback);

        /**
         * Comment paging uses a numeric maxId that may be null; type and parentId are always sent.
         */
        @GET("/comments")
        void getStarComments(@Query("type") int type, @Query("parentId") int parentId, @Query("maxId") Integer maxId, @Query("count") Integer count, ApiCallback<GetCommentsResponse> response);

        /**
         * Generic over the TopItem subtype, which is bound by the callback's declared type at the
         * call site. The sync methods below use the same ratings paths with fixed item types.
         */
        @GET("/ratings/{type}")
        @Headers("Content-Type: application/json")
        <T extends TopItem<?>> void getTop(@Path("type") String type, @Query("start") int start, @Query("count") int count, @Query("interval") Integer interval, @Query("q") String q, ApiCallback<TopItemsResponse<T>> response);

        /**
         * Blocking variant fixed to TopFeed items. interval and q may be null.
         */
        @GET("/ratings/{type}")
        @Headers("Content-Type: application/json")
        TopItemsResponse<TopFeed> getTopFeedsSync(@Path("type") String type, @Query("start") int start, @Query("count") int count, @Query("interval") Integer interval, @Query("q") String q);

        /**
         * interval is a primitive and always sent. show-me is boxed and left out when null.
         */
        @GET("/top/users/{type}")
        void getTopUsersByType(@Path("type") String type, @Query("start") int start, @Query("count") int count, @Query("interval") int interval, @Query("show-me") Boolean showMe, @Query("q") String q, ApiCallback<GetTopItemsResponse<User>> response);

        /**
         * The /top/... calls that follow take a primitive interval, whereas the /ratings/... calls
         * accept null.
         */
        @GET("/top/battles")
        void getTopBattles(@Query("start") int start, @Query("count") int count, @Query("interval") int interval, @Query("q") String q, ApiCallback<GetTopItemsResponse<TopBattle>> response);

        @GET("/top/beats")
        void getTopBeats(@Query("start") int start, @Query("count") int count, @Query("interval") int interval, @Query("q") String q, ApiCallback<GetTopItemsResponse<Beat>> response);

        /**
         * Uses the older /top/crews path with TopCrewOld items and no interval. The sync method
         * below reads /ratings/crew into TopCrew.
         */
        @GET("/top/crews")
        @Headers("Content-Type: application/json")
        void getTopCrews(@Query("start") int start, @Query("count") int count, @Query("q") String q, ApiCallback<GetTopItemsResponse<TopCrewOld>> response);

        /**
         * Blocking crew ratings with an optional interval.
         */
        @GET("/ratings/crew")
        @Headers("Content-Type: application/json")
        TopItemsResponse<TopCrew> getTopCrewsSync(@Query("start") int start, @Query("count") int count, @Query("interval") Integer interval, @Query("q") String q);

        /**
         * Blocking beat ratings from /ratings/beat, typed as TopBeat.
         */
        @GET("/ratings/beat")
        @Headers("Content-Type: application/json")
        TopItemsResponse<TopBeat> getTopBeatSync(@Query("start") int start, @Query("count") int count, @Query("interval") Integer interval, @Query("q") String q);

        @GET("/top/promo-tracks")
        void getTopPromoTracks(@Query("start") int start, @Query("count") int count, @Query("interval") int interval, @Query("q") String q, ApiCallback<GetTopItemsResponse<TopPromoTrack>> response);

        /**
         * Lists the users who voted on a feed item, paged by start and count.
         */
        @GET("/votes/{uid}/voters")
        @Headers("Content-Type: application/json")
        void getVoters(@Path("uid") String feedItemUid, @Query("start") int start, @Query("count") int count, ApiCallback<GetUsersWithTimeResponse> response);

        /**
         * The tag name is inserted as a path segment.
         */
        @GET("/tags/{tag}")
        void getHashTagByName(@Path("tag") String name, ApiCallback<HashTag> response);

        /**
         * Tag items filtered by a section path segment, with primitive paging.
         */
        @GET("/tags/{tag}/media/{section}")
        void getHashTagItems(@Path("tag") String hashTag, @Path("section") String section, @Query("start") int start, @Query("count") int count, ApiCallback<GetFeedItemsGeneralResponse> callback);

        @GET("/tags/trending")
        void getHashTagsTrending(ApiCallback<GetHashTagsResponse> callback);

        /**
         * Shares the path with getFeedStatsSync, but sends only four id lists. The sync form also
         * sends promoTrackIds and newsIds.
         */
        @GET("/feed/stats")
        void getFeedStats(@Query("feedIds") String ids, @Query("battleIds") String battleIds, @Query("trackIds") String trackIds, @Query("userIds") String userIds, ApiCallback<GetFeedStatsResponse> callback);

        /**
         * Each id list is a caller-built string, and any null list is omitted.
         */
        @GET("/feed/stats")
        GetFeedStatsResponse getFeedStatsSync(@Query("feedIds") String feedIds, @Query("battleIds") String battleIds, @Query("trackIds") String trackIds, @Query("promoTrackIds") String promoTrackIds, @Query("userIds") String userIds, @Query("newsIds") String newsIds);

        /**
         * Checked before an upload; type selects the kind of track.
         */
        @GET("/tracks/pre-upload-check")
        void canUploadTrack(@Query("type") int trackType, ApiCallback<CanUploadResponse> callback);

        @GET("/tracks/ids")
        void getTracksByIds(@Query("ids") String ids, ApiCallback<GetTracksResponse> callback);

        /**
         * Blocking lookup by numeric id.
         */
        @GET("/tracks/id/{trackId}")
        Track getTrackByIdSync(@Path("trackId") int trackId);

        @GET("/tracks/{uid}")
        @Headers("Content-Type: application/json")
        void getTrackByUid(@Path("uid") String uid, ApiCallback<Track> callback);

        @GET("/tracks/promo")
        void getPromoTrackByUserId(@Query("userId") int userId, ApiCallback<Track> callback);

        /**
         * Promo tracks and tracks with feats are listed by user id with optional paging.
         */
        @GET("/tracks/promos")
        void getUserPromoTracks(@Query("userId") int userId, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetTracksResponse> callback);

        @GET("/tracks/with-feats")
        void getUserPromoTracksWithFeats(@Query("userId") int userId, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetTracksWithFeatsResponse> callback);

        /**
         * POST with no body that claims the invite for the current session's user.
         */
        @Headers("Content-Type: application/json")
        @POST("/invites/{uid}/assign-to-me")
        void assignToInvite(@Path("uid") String uid, ApiCallback<AssignInviteResponse> callback);

        /**
         * The partial changes go in an InviteRequest serialised as JSON.
         */
        @Headers("Content-Type: application/json")
        @PATCH("/invites/{uid}")
        void updateInvite(@Path("uid") String uid, @Body InviteRequest body, ApiCallback<Invite> callback);

        /**
         * Three overloads share this path and differ only in the extra field: none here,
         * targetUserId in the next, promoCode in the last. Java picks the overload from the
         * argument types.
         */
        @FormUrlEncoded
        @POST("/battles/invite/retarget")
        void inviteForward(@Field("inviteId") int inviteId, ApiCallback<Invite> response);

        @FormUrlEncoded
        @POST("/battles/invite/retarget")
        void inviteForward(@Field("inviteId") int inviteId, @Field("targetUserId") int targetUserId, ApiCallback<Invite> response);

        @FormUrlEncoded
        @POST("/battles/invite/retarget")
        void inviteForward(@Field("inviteId") int inviteId, @Field("promoCode") String promoCode, ApiCallback<Invite> response);

        /**
         * The callback type is the raw retrofit Response, so the body is not passed through the
         * Gson converter.
         */
        @DELETE("/battles/invite")
        void inviteDelete(@Query("inviteId") int inviteId, ApiCallback<retrofit.client.Response> response);

        /**
         * Also returns the raw retrofit Response, keyed by the trackId query parameter.
         */
        @DELETE("/tracks")
        void trackDelete(@Query("trackId") int trackId, ApiCallback<retrofit.client.Response> callback);

        /**
         * A new invite is created from the same InviteRequest type that updateInvite uses.
         */
        @Headers("Content-Type: application/json")
        @POST("/invites")
        void inviteUser(@Body InviteRequest invite, ApiCallback<Invite> callback);

        /**
         * Multipart track upload. Each argument becomes a named part, so name, file, cover image,
         * flags, beatId and metadata all go in one request.
         */
        @Multipart
        @POST("/tracks")
        void uploadTrack(@Part("name") String trackNameRequestBody, @Part("file") TypedFile trackFileRequestBody, @Part("img") TypedFile trackImageFileRequestBody, @Part("comment") String comment, @Part("headset") Boolean headset, @Part("beatId") int beatId, @Part("isPromo") Boolean isPromo, @Part("benji") Boolean benji, @Part("video") Boolean video, @Part("meta") String meta, @Part("iswc") String iswc, ApiCallback<Track> model);

        /**
         * Replaces only the track image, addressed by track uid.
         */
        @Multipart
        @POST("/tracks/{uid}/img")
        void updateTrackPicture(@Path("uid") String trackUid, @Part("img") TypedFile trackImageFileRequestBody, ApiCallback<Track> model);

        /**
         * Partial track edit sent as JSON.
         */
        @PATCH("/tracks/{uid}")
        @Headers("Content-Type: application/json")
        void updateTrack(@Path("uid") String trackUid, @Body TrackUpdateRequest body, ApiCallback<Track> model);

        /**
         * Casting a vote sends a JSON UidRequest that names the item.
         */
        @Headers("Content-Type: application/json")
        @POST("/votes")
        void voteForFeed(@Body UidRequest body, ApiCallback<VoteForFeedResponse> callback);

        /**
         * Same path and body type as voteForFeed, but declared with DELETEBODY instead of POST.
         */
        @Headers("Content-Type: application/json")
        @DELETEBODY("/votes")
        void unVoteForFeed(@Body UidRequest body, ApiCallback<VoteForFeedResponse> callback);

        /**
         * Both region lists use a plain retrofit.Callback.
         */
        @GET("/regions")
        void getAllRegions(retrofit.Callback<GetRegionsResponse> getRegionsResponseCallback);

        @GET("/users/regions")
        void getUsersRegions(retrofit.Callback<GetRegionsResponse> getRegionsResponseCallback);

        /**
         * lastId and uid are optional and are dropped when null.
         */
        @Headers("Content-Type: application/json")
        @GET("/whats-new")
        void getWhatsNew(@Query("lastId") Integer lastId, @Query("uid") String uid, ApiCallback<WhatsNewResponse> callback);

        /**
         * count is required.
         */
        @GET("/rhymes")
        void getRhymes(@Query("word") String query, @Query("count") int count, ApiCallback<GetRhymesResponse> callback);

        /**
         * Radio paging uses two separate cursors, one for battles and one for tracks. Either may
         * be null.
         */
        @GET("/radio")
        void getRadioItems(@Query("battleRotId") Integer fromBattleRotId, @Query("trackRotId") Integer fromTrackRotId, @Query("count") Integer count, ApiCallback<RadioResponse> callback);

        @GET("/users-online")
        @Headers("Content-Type: application/json")
        void getUsersOnline(ApiCallback<UsersOnlineResponse> callback);

        /**
         * Chat creation, message sending and read flags all use JSON bodies.
         */
        @Headers("Content-Type: application/json")
        @POST("/chats")
        void createNewChatForUser(@Body CreateChatRequest request, ApiCallback<Chat> callback);

        @Headers("Content-Type: application/json")
        @POST("/messages")
        void sendMessage(@Body SendMessageRequest request, ApiCallback<Message> callback);

        /**
         * Messages are paged by uid cursors: maxUid for older and sinceUid for newer, going by
         * their names. contains filters the text, and all three may be null.
         */
        @Headers("Content-Type: application/json")
        @GET("/messages")
        void getMessages(@Query("parentUid") String parentUid, @Query("count") int count, @Query("maxUid") String maxUid, @Query("sinceUid") String sinceUid, @Query("contains") String contains, ApiCallback<GetMessagesResponse> callback);

        /**
         * The callback is typed Object, so any body is left unshaped.
         */
        @Headers("Content-Type: application/json")
        @DELETE("/messages/{uid}")
        void deleteMessage(@Path("uid") String messageUid, ApiCallback<Object> simpleCallback);

        @Headers("Content-Type: application/json")
        @GET("/chats/{chatUid}")
        void getChatByUid(@Path("chatUid") String uid, ApiCallback<Chat> callback);

        /**
         * since is a primitive long and always sent, so the caller must provide a value.
         */
        @Headers("Content-Type: application/json")
        @GET("/chats")
        void getChats(@Query("since") long correlationId, ApiCallback<GetChatsResponse> callback);

        /**
         * The chat uid goes in the path, and the flag details go in the JSON body.
         */
        @Headers("Content-Type: application/json")
        @POST("/chats/{chatUid}/read-flag")
        void setChatReadFlag(@Path("chatUid") String chatUid, @Body SetChatReadFlagRequest request, ApiCallback<Object> simpleCallback);

        /**
         * Uses a plain Callback typed with Token.
         */
        @GET("/helper/check-auth-token")
        void checkAuthToken(Callback<Token> callback);

        /**
         * editableOnly is always sent.
         */
        @Headers("Content-Type: application/json")
        @GET("/me/playlists")
        void getPlaylistsMy(@Query("editableOnly") boolean editableOnly, ApiCallback<GetTypedListResultResponse<Playlist>> callback);

        @Headers("Content-Type: application/json")
        @POST("/playlists")
        void createPlaylist(@Body PlaylistCreateRequest request, ApiCallback<Playlist> callback);

        /**
         * The Content-Type header is declared even though no body is sent.
         */
        @Headers("Content-Type: application/json")
        @DELETE("/playlists/{uid}")
        void deletePlaylist(@Path("uid") String uid, ApiCallback<Void> callback);

        /**
         * PUT replaces the playlist info with the PlaylistUpdate body.
         */
        @Headers("Content-Type: application/json")
        @PUT("/playlists/{uid}")
        void updatePlaylistInfo(@Path("uid") String uid, @Body PlaylistUpdate request, ApiCallback<Playlist> callback);

        @Headers("Content-Type: application/json")
        @GET("/playlists/{uid}")
        void getPlaylistInfo(@Path("uid") String uid, ApiCallback<Playlist> callback);

        /**
         * Multipart PUT that replaces the playlist image.
         */
        @Multipart
        @PUT("/playlists/{uid}/image")
        void updatePlaylistImage(@Path("uid") String uid, @Part("img") TypedFile file, ApiCallback<Void> callback);

        /**
         * PUT sends the whole PlaylistUpdateItems body. addItemToPlaylist below instead POSTs a
         * single uid to the same path.
         */
        @Headers("Content-Type: application/json")
        @PUT("/playlists/{uid}/items")
        void updatePlaylistItems(@Path("uid") String uid, @Body PlaylistUpdateItems request, ApiCallback<Void> callback);

        @Headers("Content-Type: application/json")
        @GET("/playlists/{uid}/items")
        void getPlaylistItems(@Path("uid") String uid, ApiCallback<GetTypedListResultResponse<PlaylistItem>> callback);

        /**
         * Artists are returned as a typed list of User.
         */
        @Headers("Content-Type: application/json")
        @GET("/playlists/{uid}/artists")
        void getPlaylistArtists(@Path("uid") String uid, ApiCallback<GetTypedListResultResponse<User>> callback);

        /**
         * The /collections/{uid}/items path is shared with getDiscoveryCollectionFeedItems and
         * getContestsCollection. Each declaration parses the reply into a different response type.
         */
        @Headers("Content-Type: application/json")
        @GET("/collections/{uid}/items")
        void getPlaylistCollection(@Path("uid") String uid, ApiCallback<CollectionItemsResponse<Playlist>> callback);

        /**
         * Following and unfollowing share one path and differ only in method, POST or DELETE.
         */
        @Headers("Content-Type: application/json")
        @POST("/playlists/{uid}/following")
        void followPlaylist(@Path("uid") String uid, ApiCallback<Void> callback);

        @Headers("Content-Type: application/json")
        @DELETE("/playlists/{uid}/following")
        void unfollowPlaylist(@Path("uid") String uid, ApiCallback<Void> callback);

        /**
         * Here the user id is numeric and goes in the path.
         */
        @Headers("Content-Type: application/json")
        @GET("/users/{userId}/playlists")
        void getPlaylistsForUser(@Path("userId") int userId, ApiCallback<GetTypedListResultResponse<Playlist>> callback);

        /**
         * Adds one item, named by the UidRequest body.
         */
        @Headers("Content-Type: application/json")
        @POST("/playlists/{uid}/items")
        void addItemToPlaylist(@Path("uid") String uid, @Body UidRequest request, ApiCallback<Void> callback);

        // Crews

        @Headers("Content-Type: application/json")
        @POST("/crews")
        void createCrew(@Body CreateCrewRequest request, ApiCallback<Crew> callback);

        /**
         * Crew lookups and edits are keyed by the crew's string uid.
         */
        @Headers("Content-Type: application/json")
        @GET("/crews/{uid}")
        void getCrew(@Path("uid") String uid, ApiCallback<Crew> callback);

        /**
         * Join requests and members are listed with optional paging.
         */
        @Headers("Content-Type: application/json")
        @GET("/crews/{crewUid}/join-requests")
        void getCrewJoinRequests(@Path("crewUid") String crewUid, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetListUsersResponse> callback);

        @Headers("Content-Type: application/json")
        @GET("/crews/{crewUid}/members")
        void getCrewMembers(@Path("crewUid") String crewUid, @Query("start") Integer start, @Query("count") Integer count, ApiCallback<GetListUsersResponse> callback);

        /**
         * Partial crew edit sent as a CrewUpdate JSON body.
         */
        @SuppressWarnings("SameParameterValue")
        @Headers("Content-Type: application/json")
        @PATCH("/crews/{uid}")
        void updateCrew(@Path("uid") String uid, @Body CrewUpdate request, ApiCallback<Crew> callback);

        /**
         * Deletes the whole crew; no body is sent.
         */
        @DELETE("/crews/{crewUid}")
        void deleteCrew(@Path("crewUid") String crewUid, ApiCallback<Void> callback);

        /**
         * The background and logo use separate multipart paths, and each returns the updated Crew.
         */
        @Multipart
        @POST("/crews/{crewUid}/background")
        void updateCrewBackground(@Path("crewUid") String crewUid, @Part("file") TypedFile file, ApiCallback<Crew> callback);

        @Multipart
        @POST("/crews/{crewUid}/icon")
        void updateCrewLogo(@Path("crewUid") String crewUid, @Part("file") TypedFile file, ApiCallback<Crew> callback);

        /**
         * Sends a join request for the current session's user, with no body.
         */
        @Headers("Content-Type: application/json")
        @POST("/crews/{crewUid}/join-requests")
        void joinCrew(@Path("crewUid") String crewUid, ApiCallback<Void> callback);

        /**
         * The member is addressed by crew uid plus numeric user id.
         */
        @DELETE("/crews/{crewUid}/members/{userId}")
        void deleteCrewMember(@Path("crewUid") String crewUid, @Path("userId") int userId, ApiCallback<Void> callback);

        /**
         * Same path as deleteCrewMember, but a PATCH with a CrewMemberUpdateRequest body.
         */
        @Headers("Content-Type: application/json")
        @PATCH("/crews/{crewUid}/members/{userId}")
        void updateCrewMember(@Path("crewUid") String crewUid, @Path("userId") int userId, @Body CrewMemberUpdateRequest request, ApiCallback<Void> callback);

        // Crew join requests
        @Headers("Content-Type: application/json")
        @POST("/crews/{crewUid}/join-requests/accept/{userId}")
        void acceptCrewMember(@Path("crewUid") String crewUid, @Path("userId") int userId, ApiCallback<Void> callback);

        /**
         * Reject path, a mirror of the accept path above, differing in one segment.
         */
        @Headers("Content-Type: application/json")
        @POST("/crews/{crewUid}/join-requests/reject/{userId}")
        void declineCrewMember(@Path("crewUid") String crewUid, @Path("userId") int userId, ApiCallback<Void> callback);

        // Crew feed
        @Headers("Content-Type: application/json")
        @GET("/crews/{crewUid}/feed")
        void getCrewFeed(@Path("crewUid") String crewUid, @Query("maxId") String maxId, @Query("sinceId") String sinceId, @Query("count") int count, ApiCallback<GetFeedItemsGeneralResponse> callback);

        /**
         * Device registration is sent as a JSON body.
         */
        @Headers("Content-Type: application/json")
        @POST("/helper/register-device")
        void registerDevice(@Body RegisterDeviceRequest request, ApiCallback<Void> callback);

        // Beat favorites
        @FormUrlEncoded
        @POST("/beats/favorites/{userId}")
        void addBeatToFavorites(@Path("userId") int userId, @Field("beatId") int beatId, ApiCallback<Void> callback);

        /**
         * Removal uses a query parameter, while adding uses a form field.
         */
        @DELETE("/beats/favorites/{userId}")
        void removeBeatFromFavorites(@Path("userId") int userId, @Query("beatId") int beatId, ApiCallback<Void> callback);

        /**
         * Favorite beats use the same generic response as getBeats, holding Beat items.
         */
        @GET("/beats/favorites/{userId}")
        void getFavoriteBeats(@Path("userId") int userId, @Query("start") int start, @Query("count") int count, ApiCallback<GetBeatsResponse<Beat>> callback);

        /**
         * Two separate events: a playback attempt, then the actual play logged on its own path.
         */
        @Headers("Content-Type: application/json")
        @POST("/tracks/{trackUid}/play-attempt")
        void logPlayAttempt(@Path("trackUid") String trackUid, ApiCallback<Void> callback);

        /**
         * Logs the play proper; the track uid goes in the path.
         */
        @Headers("Content-Type: application/json")
        @POST("/tracks/{trackUid}/play")
        void logPlayActual(@Path("trackUid") String trackUid, ApiCallback<Void> callback);

        // Beat metrics
        @Headers("Content-Type: application/json")
        @POST("/beats/{beatId}/metrics")
        void setBeatMetrics(@Path("beatId") int beatId, @Body BeatMetricsRequest request, ApiCallback<Void> callback);

        // Discovery
        @Headers("Content-Type: application/json")
        @GET("/discovery")
        void getDiscoveryContent(ApiCallback<GetDiscoveryContentResponse> callback);

        /**
         * Shares the collection path with getPlaylistCollection and getContestsCollection, but
         * reads feed items with start/count paging.
         */
        @Headers("Content-Type: application/json")
        @GET("/collections/{uid}/items")
        void getDiscoveryCollectionFeedItems(@Path("uid") String sectionUid, @Query("start") int start, @Query("count") int count, ApiCallback<GetFeedItemsGeneralResponse> callback);

        // Tournaments
        @Headers("Content-Type: application/json")
        @POST("/contests/{contestUid}/items")
        void uploadTrackContest(@Path("contestUid") String uid, @Body UploadContestTrackRequest request, ApiCallback<BooleanResponse> callback);

        /**
         * finishState becomes a path segment that selects the contest list.
         */
        @Headers("Content-Type: application/json")
        @GET("/contests/{finishState}")
        void getContests(@Path("finishState") String finishState, @Query("start") int start, @Query("count") int count, ApiCallback<ContestsListResponse> callback);

        /**
         * Contest collection, again on the shared collections path.
         */
        @Headers("Content-Type: application/json")
        @GET("/collections/{uid}/items")
        void getContestsCollection(@Path("uid") String uid, @Query("start") int start, @Query("count") int count, ApiCallback<ContestsListResponse> callback);

        /**
         * The asynchronous form parses the items as Track. The sync twin below parses the same
         * path as ContestTrack.
         */
        @Headers("Content-Type: application/json")
        @GET("/contests/{contestUid}/items")
        void getContestItems(@Path("contestUid") String uid, @Query("start") int start, @Query("count") int count, ApiCallback<GetTypedListResultResponse<Track>> callback);

        /**
         * Blocking read of the same contest item list, typed as ContestTrack.
         */
        @Headers("Content-Type: application/json")
        @GET("/contests/{contestUid}/items")
        GetTypedListResultResponse<ContestTrack> getContestItemsSync(@Path("contestUid") String uid, @Query("start") int start, @Query("count") int count);

        /**
         * Fetches a single contest by uid.
         */
        @Headers("Content-Type: application/json")
        @GET("/contests/{contestUid}")
        void getContest(@Path("contestUid") String uid, ApiCallback<Contest> callback);

        // Exclusive shop
        @Headers("Content-Type: application/json")
        @GET("/purchases/product-ids")
        void getProductSkuItems(ApiCallback<GetTypedListResultResponse<String>> callback);

        /**
         * Fetches the account balance as a GetBenjisResponse.
         */
        @Headers("Content-Type: application/json")
        @GET("/shop/account-balance")
        void getUserBenjis(ApiCallback<GetBenjisResponse> callback);

        /**
         * The list is serialised as a JSON array in one request.
         */
        @Headers("Content-Type: application/json")
        @POST("/purchases/android/validity")
        void validatePurchasesOnServer(@Body List<ValidatePurchaseRequest> purchases, ApiCallback<Object> callback);

        /**
         * Blocking check of a single purchase. Because the return type is Object, Gson yields its
         * generic form of the reply: maps, lists, strings, numbers or booleans.
         */
        @Headers("Content-Type: application/json")
        @POST("/purchases/android/validity/single")
        Object validateSinglePurchaseOnServerSync(@Body ValidatePurchaseRequest purchase);

        /**
         * Asynchronous twin of the single-purchase check.
         */
        @Headers("Content-Type: application/json")
        @POST("/purchases/android/validity/single")
        void validateSinglePurchaseOnServer(@Body ValidatePurchaseRequest purchase, ApiCallback<Object> callback);

        // Privacy
        @Headers("Content-Type: application/json")
        @POST("/privacy/agree-on-terms")
        void privacyPostAgree(ApiCallback<Void> callback);

        // Notification badge
        @GET("/notification-badge")
        @Headers("Content-Type: application/json")
        void getUserUnreadState(ApiCallback<GetUserUnreadStateResponse> callback);

        /**
         * section is a path segment. The response has the same shape as getUserUnreadState, so the
         * caller gets the unread state back after marking.
         */
        @Headers("Content-Type: application/json")
        @POST("/notification-badge/{section}/viewed")
        void setUserReadStateFor(@Path("section") String section, ApiCallback<GetUserUnreadStateResponse> callback);

        // Onboardings
        @Headers("Content-Type: application/json")
        @POST("/onboarding/progress")
        void onboardingLevelUp(@Body OnboardingLevelUpRequest request, ApiCallback<OnboardingLevelUpResponse> callback);
    }
}
