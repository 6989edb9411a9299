package unnamed;

// Called before the notification channels are created; there is nothing to prepare for them.
public final class ChannelInit {
    public static void init() {
    }
}
