package sunrise.bluetooth;

import com.renletro.message.Message2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the card reader (a device): on the link's two streams it answers each read request with
 * the card it holds, or with -8 when it holds none.
 */
public class CardReaderStandIn extends Thread {
    public volatile JSONObject card;
    private final InputStream requests;
    private final OutputStream replies;

    public CardReaderStandIn(InputStream requests, OutputStream replies, JSONObject card) {
        this.requests = requests;
        this.replies = replies;
        this.card = card;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                Message2.read(requests);
                Message2 reply = new Message2();
                JSONObject held = card;
                if (held == null) {
                    reply.setType((byte) -8);
                } else {
                    for (Iterator<String> keys = held.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        reply.put(key, held.get(key));
                    }
                }
                reply.write(replies);
            }
        } catch (Exception e) {
            // the link is closed
        }
    }
}
