package response.apiresponse;

/**
 * The lobby answer carries the same counts and waiting time, under the same keys, as the global
 * information answer, without its rank and game-specific parts.
 */
public class GetLobbyInformationResponse extends GetGlobalInformationResponse {
}
