/*
 * Declares the REST endpoints as Retrofit methods; Retrofit generates the implementation, and each
 * returned Call sends nothing until it is executed or enqueued. Most endpoints take the token in
 * an Authorization header and exchange model objects that the Gson converter turns into and from
 * JSON. Every path starts with "/", so it resolves against the host root of the base URL,
 * replacing any path the base URL has.
 */
package com.mitalor.tabs.qtabs.rest;

import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.model.Settings;
import com.mitalor.tabs.qtabs.rest.models.AddFavorite;
import com.mitalor.tabs.qtabs.rest.models.AddToPlaylist;
import com.mitalor.tabs.qtabs.rest.models.ApiBanners;
import com.mitalor.tabs.qtabs.rest.models.ArtistsResponse;
import com.mitalor.tabs.qtabs.rest.models.DeviceToken;
import com.mitalor.tabs.qtabs.rest.models.DeviceTokenCreated;
import com.mitalor.tabs.qtabs.rest.models.Favorite;
import com.mitalor.tabs.qtabs.rest.models.PlaylistResponse;
import com.mitalor.tabs.qtabs.rest.models.PlaylistSong;
import com.mitalor.tabs.qtabs.rest.models.SearchResponse;
import com.mitalor.tabs.qtabs.rest.models.ServerSettingsResponse;
import com.mitalor.tabs.qtabs.rest.models.StandardCodeStatusMessageResponse;
import com.mitalor.tabs.qtabs.rest.models.TablaturesByArtistResponse;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.mitalor.tabs.qtabs.rest.models.UserCreated;
import com.mitalor.tabs.qtabs.rest.models.UserDeviceCreated;
import com.mitalor.tabs.qtabs.rest.models.UserFavoritesResponse;
import com.mitalor.tabs.qtabs.rest.models.UserList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /* Login / User */
    @POST("/api/user")
    Call<UserCreated> createUser(
            @Header("Authorization") String token,
            @Body User user
    );

    @HTTP(method = "DELETE", path="/api/playlists/{playlist_id}", hasBody = true)
    Call<StandardCodeStatusMessageResponse> playlistDelete(
            @Header("Authorization") String token,
            @Path("playlist_id") Integer playlistId
    );

    @GET("/api/user/{id}")
    Call<User> getUserById(
            @Header("Authorization") String token,
            @Path("id") Integer id
    );

    @GET("/api/user/facebook/{fb_id}")
    Call<User> getUserByFacebookId(
            @Header("Authorization") String token,
            @Path("fb_id") String fb_id
    );

    /**
     * Device registration and linking send no Authorization header.
     */
    @POST("/api/device")
    Call<DeviceTokenCreated> createDevice(
            @Body DeviceToken deviceToken
    );

    @POST("/api/device/user")
    Call<UserDeviceCreated> deviceToUser(
            @Body DeviceToken deviceToken
    );

    @GET("/api/playlists/{playlist_id}")
    Call<Playlist> getPlaylistById(
            @Header("Authorization") String token,
            @Path("playlist_id") Integer playlist_id
    );

    @GET("/api/sharing/playlists/{playlist_hash}")
    Call<Playlist> getPlaylistByHash(
            @Header("Authorization") String token,
            @Path("playlist_hash") String playlist_hash
    );

    @GET("/api/user/history")
    Call<SearchResponse> getUserHistoryByToken(
            @Header("Authorization") String token
    );

    @FormUrlEncoded
    @POST("/api/users?")
    Call<UserList> doCreateUserWithField(
            @Field("name") String name,
            @Field("job") String job
    );

    /**
     * Sends the playlist's new song order in a PlaylistSong body and gets a Playlist back.
     */
    @POST("/api/playlists/songs/order")
    Call<Playlist> playlistSongUpdateOrder(
            @Header("Authorization") String token,
            @Body PlaylistSong data
    );

    // POST /api/playlists/add
    @POST("/api/playlists/add")
    Call<AddToPlaylist> addToPlaylist(
            @Header("Authorization") String token,
            @Body AddToPlaylist addToPlaylist
    );

    @POST("/api/playlists/new")
    Call<PlaylistResponse> postPlaylistNew(
            @Header("Authorization") String token,
            @Body Playlist playlist
    );

    @HTTP(method = "DELETE", path="/api/playlists/remove", hasBody = true)
    Call<AddToPlaylist> removeSongFromPlaylist(
            @Header("Authorization") String token,
            @Body AddToPlaylist removeFromPlaylist
    );

    @GET("/api/playlists")
    Call<PlaylistResponse> getPlaylists(
            @Header("Authorization") String token
    );

    @GET("/api/artists/{letter}/all")
    Call<ArtistsResponse> getArtistsByLetterAll(
            @Header("Authorization") String token,
            @Path("letter") String letter,
            @Query("lang") String lang
    );

    @GET("/api/artists/{letter}")
    Call<ArtistsResponse> getArtistsByLetter(
            @Header("Authorization") String token,
            @Path("letter") String letter,
            @Query("lang") String lang
    );

    /**
     * Fetched without any token.
     */
    @GET("/api/settings")
    Call<ServerSettingsResponse> getServerSettings();

    /**
     * The whole search text fills one path segment, so spaces and slashes in it are
     * percent-encoded.
     */
    @GET("/api/search/{query}")
    Call<SearchResponse> search(
            @Header("Authorization") String token,
            @Path("query") String query
    );

    /**
     * Artist and song names from a deep link fill two separate path segments.
     */
    @GET("/api/id/{artist_name}/{song_name}")
    Call<Song> getTabIdByDeeplink(
            @Header("Authorization") String token,
            @Path("artist_name") String artist_name,
            @Path("song_name") String song_name
    );

    @GET("/api/tablatures/artist/{artist_id}")
    Call<TablaturesByArtistResponse> getTabByArtistId(
            @Header("Authorization") String token,
            @Path("artist_id") Integer artistId
    );

    /**
     * Unlike most ids here, the tablature id is passed as a String.
     */
    @GET("/api/tablature/{tabId}")
    Call<Song> getTabById(
            @Header("Authorization") String token,
            @Path("tabId") String tabId
    );

    @GET("/api/banners")
    Call<ApiBanners> getServerBanners(
            @Header("Authorization") String token
    );

    @POST("/api/favorites")
    Call<UserFavoritesResponse> addFavorites(
            @Header("Authorization") String token,
            @Body AddFavorite addFavorite
    );

    /**
     * The response body is a JSON array, which Gson reads into a List.
     */
    @GET("/api/favorites/user/{id}")
    Call<List<Favorite>> getFavoritesByUserId(
            @Header("Authorization") String token,
            @Path("id") Integer userId
    );

    /**
     * Call<Void> parses no response body; the caller gets only the status.
     */
    @DELETE("/api/favorites/{user_id}/{song_id}")
    Call<Void> removeFavorites(
            @Header("Authorization") String token,
            @Path("user_id") Integer userId,
            @Path("song_id") Integer songId
    );

    /**
     * Stores a per-tablature scroll speed for a user, carried in the Settings body.
     */
    @POST("/api/history/song/speed/")
    Call<Settings> setSpeedHistory(
            @Header("Authorization") String token,
            @Body Settings settings
    );

    /**
     * page goes out as a query value, e.g. ?page=2.
     */
    @GET("/api/users?")
    Call<UserList> doGetUserList(@Query("page") String page);

}
