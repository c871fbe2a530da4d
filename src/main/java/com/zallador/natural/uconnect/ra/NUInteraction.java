/*
 * Carries out the session commands on one connection. execute accepts only NUInteractionSpec. It
 * reads the input as a map and dispatches on the command id; each command except logon sends
 * exactly one frame. Logon first opens the connection to the given host and port, then sends a
 * LOGON frame. Any failure in those steps is reported as CONNECT_ERROR in the output record rather
 * than thrown. The host's replies do not come back through execute.
 */
package com.zallador.natural.uconnect.ra;

import com.zallador.natural.unicode.utilities.NUInteractionSpec;
import java.util.Map;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * Runs the commands of a session on its NUConnection: 1 logon (opens the socket to HOST_ADDRESS
 * and HOST_PORT and sends all logon fields), 2 logoff, 3 screen input (USER_SCREEN), 6 exception
 * (EXCEPTION), 7 asynchronous acknowledge. Answers of the host arrive as inbound messages.
 */
public class NUInteraction implements Interaction {

    /** LOGON_RESPONSE when the host cannot be reached. */
    public static final int CONNECT_ERROR = 1000;

    /**
     * These are sent in this order under these names. A key missing from the input is still sent,
     * with an empty value, because NUFrame.add writes null as empty text.
     */
    private static final String[] LOGON_FIELDS = { "CONTEXT", "USERNAME", "PASSWORD", "CLIENT_IP", "NAT_APP", "NEW_PASSWORD",
            "CODE_PAGE", "PARAMETERS", "SESSION_TYPE", "PWD_CHAR_ENC", "CLIENT_TYPE", "LANGUAGE", "PROTOCOL_VERS",
            "SCREEN_ROWS", "SCREEN_COLUMNS", "COMM_TRACE", "USE_SSL", "USE_OIDC", "TOKEN_TYPE", "TOKEN_STRING", "FILLER_CHAR" };

    private final NUConnection m_connection;

    NUInteraction(NUConnection connection) {
        m_connection = connection;
    }

    @Override
    public void close() throws ResourceException {
        // the interaction holds nothing of its own
    }

    @Override
    public Connection getConnection() {
        return m_connection;
    }

    @Override
    public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
        if (!(spec instanceof NUInteractionSpec)) {
            throw new NotSupportedException("Unknown interaction spec");
        }
        // Input that is not a MappedRecord acts as an empty map, so, for example, screen input
        // then sends an XML field with an empty value.
        Map<?, ?> in = (input instanceof MappedRecord) ? (MappedRecord) input : java.util.Collections.emptyMap();
        switch (((NUInteractionSpec) spec).getCommandID()) {
            case NUInteractionSpec.LOGON:
                logon(in, output);
                return true;
            case NUInteractionSpec.LOGOFF:
                // Without an active socket, logoff sends nothing and still reports true.
                if (m_connection.isPhysicalSocketChannelActive()) {
                    m_connection.send(new NUFrame("LOGOFF"));
                }
                return true;
            case NUInteractionSpec.SCREEN_INPUT:
                m_connection.send(new NUFrame("SCREEN").add("XML", in.get("USER_SCREEN")));
                return true;
            case NUInteractionSpec.EXCEPTION:
                m_connection.send(new NUFrame("EXCEPTION").add("XML", in.get("EXCEPTION")));
                return true;
            case NUInteractionSpec.ASYNCH_ACK:
                m_connection.send(new NUFrame("ACK"));
                return true;
            default:
                throw new NotSupportedException("Unknown command " + ((NUInteractionSpec) spec).getCommandID());
        }
    }

    @SuppressWarnings("unchecked")
    private void logon(Map<?, ?> in, Record output) throws ResourceException {
        // String.valueOf turns a missing value into the text "null". For example, with no
        // HOST_PORT, parseInt("null") throws NumberFormatException, and the catch below turns that
        // into CONNECT_ERROR.
        String host = String.valueOf(in.get("HOST_ADDRESS")).trim();
        String portText = String.valueOf(in.get("HOST_PORT")).trim();
        String context = in.get("CONTEXT") == null ? null : in.get("CONTEXT").toString();
        int response = 0;
        String message = "";
        try {
            m_connection.open(host, Integer.parseInt(portText), context);
            NUFrame f = new NUFrame("LOGON");
            for (String key : LOGON_FIELDS) {
                Object v = in.get(key);
                // Enum values go out as their constant name, not their toString text.
                f.add(key, v instanceof Enum ? ((Enum<?>) v).name() : v);
            }
            m_connection.send(f);
        } catch (Exception e) {
            // Every exception from open, port parsing or send lands here. The message names host
            // and port and adds the exception text, and releaseSocket is called before the output
            // is filled.
            response = CONNECT_ERROR;
            message = "Cannot connect to host " + host + " port " + portText + ": " + e.getMessage();
            m_connection.releaseSocket();
        }
        // The response is "0" on success. Nothing is written when output is not a MappedRecord.
        if (output instanceof MappedRecord) {
            ((MappedRecord) output).put("LOGON_RESPONSE", Integer.toString(response));
            ((MappedRecord) output).put("LOGON_MESSAGE", message);
        }
    }

    @Override
    public Record execute(InteractionSpec spec, Record input) throws ResourceException {
        // The boolean result is dropped. Only logon puts values into this record, so the other
        // commands return it empty.
        NUMappedRecord out = new NUMappedRecord("OUTPUT_RECORD");
        execute(spec, input, out);
        return out;
    }

    @Override
    public ResourceWarning getWarnings() throws ResourceException {
        return null;
    }

    @Override
    public void clearWarnings() throws ResourceException {
    }
}
