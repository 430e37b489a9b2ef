/*
 * Stand-in for the hosted help chat service behind ChatActivity (not available here). It lets
 * the chat screen open and run: a conversation greets the user and answers each message with a
 * note that the support team can't be reached from here.
 */
package helpchat;

public class HelpChat {

    /** Hears the service's messages. */
    public interface Listener {
        void onMessage(String text);
    }

    private final Listener listener;

    private HelpChat(Listener listener) {
        this.listener = listener;
    }

    /** Opens a conversation; the greeting arrives at once. */
    public static HelpChat open(Listener listener) {
        HelpChat chat = new HelpChat(listener);
        listener.onMessage("Hello! How can we help you with your scale?");
        return chat;
    }

    public void send(String text) {
        listener.onMessage("The help chat service is not available here, so nobody can answer \"" + text + "\".");
    }
}
