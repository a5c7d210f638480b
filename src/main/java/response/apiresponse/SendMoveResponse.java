package response.apiresponse;

/**
 * Has no fields; its presence under "sendMove" confirms the move.
 */
public class SendMoveResponse {
}
