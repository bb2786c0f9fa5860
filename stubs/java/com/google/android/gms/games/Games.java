/*
 * Stand-in for Google Play Games (sign-in service, not rebuilt): the API names the game asks for,
 * the signed-in player, one id for this process, and the video recording API.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.video.Videos;

import java.util.UUID;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public interface PlayersApi {
        String getCurrentPlayerId(GoogleApiClient apiClient);
    }

    public static final PlayersApi Players = new PlayersApi() {
        private final String playerId = "g" + UUID.randomUUID().toString().replace("-", "");

        @Override
        public String getCurrentPlayerId(GoogleApiClient apiClient) {
            return apiClient.isConnected() ? playerId : null;
        }
    };

    public static final Videos Videos = new Videos();
}
