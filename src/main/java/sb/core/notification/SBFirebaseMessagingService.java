package sb.core.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Base of the app's push service; AppFCMService handles the token and the messages.
 */
public class SBFirebaseMessagingService extends FirebaseMessagingService {
}
