package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import src.com.VncGateway.Parser.VNCParser.IBCActivityManager;

/**
 * Hands out the activity-manager helper the decoder sizes its buffers with.
 */
class BCFactory {

    private static BCFactory instance;

    static BCFactory getInstance() {
        if (instance == null) {
            instance = new BCFactory();
        }
        return instance;
    }

    IBCActivityManager getBCActivityManager() {
        return new BCActivityManagerDefault();
    }
}
