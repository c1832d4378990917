package gateway;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.charset.CharsetUtil;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityFormatException;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.AuthorizationResponses;
import org.apache.vysper.xmpp.authorization.SASLMechanism;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.cryptography.BogusTrustManagerFactory;
import org.apache.vysper.xmpp.cryptography.InputStreamBasedTLSContextFactory;
import org.apache.vysper.xmpp.delivery.LocalDeliveryUtils;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringExternalInboundStanzaRelay;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.core.base.BaseStreamStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.bind.handler.BindIQHandler;
import org.apache.vysper.xmpp.modules.core.sasl.SASLFailureType;
import org.apache.vysper.xmpp.modules.core.sasl.SASLStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.session.SessionStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.starttls.StartTLSStanzaDictionary;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.OfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.MutableRoster;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.RosterModule;
import org.apache.vysper.xmpp.modules.roster.RosterStanzaUtils;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.AbstractRosterManager;
import org.apache.vysper.xmpp.modules.servicediscovery.ServiceDiscoveryModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerFeatures;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceState;

import com.google.common.util.concurrent.MoreExecutors;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The room's XMPP server, on Apache Vysper (a served embeddable server): STARTTLS required, SASL
 * PLAIN for any user name with the one password, the service named by the gateway's address.
 * Everyone logged in has everyone else, and the gateway's admin contact, in the roster, so
 * presence goes round the room; XEP-0199 pings are answered.
 *
 * Assembled here rather than with Vysper's XMPPServer for two reasons: it binds to the gateway's
 * address only, and it keeps the resource a client asks for (the app's "Tablet_1_<P5>", from
 * which the others read its name), where Vysper 0.7 gives every session a generated one. For the
 * same reason a presence Vysper sends from a bare address (its answer to a presence probe) goes
 * out from the contact's session address; and a session that asks for its roster again stays
 * available.
 */
final class XmppServer {

    private static final String REQUESTED_RESOURCE = "gateway.requestedResource";

    private final Settings settings;
    private final String domain;
    private final ScheduledExecutorService pushes = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gateway-roster-push");
        thread.setDaemon(true);
        return thread;
    });
    private final Registry registry = new Registry();
    private final ExecutorService externalDelivery = Executors.newSingleThreadExecutor();
    private DefaultServerRuntimeContext context;
    private NioSocketAcceptor acceptor;
    private InternalRelay internal;

    XmppServer(Settings settings) {
        this.settings = settings;
        this.domain = settings.get("host");
    }

    void start() throws Exception {
        Entity server = new EntityImpl(null, domain, null);

        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        Accounts accounts = new Accounts();
        storage.add(accounts);
        storage.add(new Rosters());
        NoOfflineStore offline = new NoOfflineStore();
        storage.add(offline);

        List<HandlerDictionary> dictionaries = new ArrayList<>();
        dictionaries.add(new BaseStreamStanzaDictionary());
        dictionaries.add(new StartTLSStanzaDictionary());
        dictionaries.add(new SASLStanzaDictionary());
        dictionaries.add(new NamespaceHandlerDictionary(NamespaceURIs.URN_IETF_PARAMS_XML_NS_XMPP_BIND,
                new RequestedResourceBind()));
        dictionaries.add(new SessionStanzaDictionary());

        internal = new InternalRelay(server, accounts, offline);
        DeliveringExternalInboundStanzaRelay external = new DeliveringExternalInboundStanzaRelay(externalDelivery);
        StanzaRelayBroker relay = new StanzaRelayBroker();
        relay.setInternalRelay(internal);
        relay.setExternalRelay(external);

        ServerFeatures features = new ServerFeatures();
        features.setStartTLSRequired(true);
        List<SASLMechanism> mechanisms = new ArrayList<>();
        mechanisms.add(new Utf8Plain());
        features.setAuthenticationMethods(mechanisms);

        context = new DefaultServerRuntimeContext(server, relay, features, dictionaries, registry);
        // Stanzas are processed in the order they came (RFC 6120 §10.1), on the one I/O thread
        // (below) that reads them. Vysper 0.7 hands them to a pool of threads, which may answer a
        // newcomer's presence before the roster request it sent first (a client drops presences
        // that come before its roster), and whose switch to TLS raced the client's handshake on
        // the I/O thread (now and then a login dropped or left unanswered).
        Field executor = QueuedStanzaProcessor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(context.getStanzaProcessor())).shutdown();
        executor.set(context.getStanzaProcessor(), MoreExecutors.newDirectExecutorService());
        context.setStorageProviderRegistry(storage);
        InputStreamBasedTLSContextFactory tls = new InputStreamBasedTLSContextFactory(
                new FileInputStream(settings.file("keystore")));
        tls.setPassword(settings.get("keystore.password"));
        tls.setTrustManagerFactory(new BogusTrustManagerFactory());
        context.setTlsContextFactory(tls);
        context.addModule(new ServiceDiscoveryModule());
        context.addModule(new RosterModule());
        context.addModule(new XmppPingModule());
        relay.setServerRuntimeContext(context);
        internal.setServerRuntimeContext(context);
        external.setServerRuntimeContext(context);

        acceptor = new NioSocketAcceptor(1); // one I/O thread: see the stanza processing above
        acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new OneAtATimeCodec()));
        acceptor.getFilterChain().addLast("loggingFilter", new StanzaLoggingFilter());
        acceptor.getFilterChain().addLast("fullAddresses", new FullAddressFilter());
        acceptor.getFilterChain().addLast("noProlog", new NoPrologFilter());
        XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
        handler.setServerRuntimeContext(context);
        acceptor.setHandler(handler);
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress(domain, settings.getInt("xmpp.port")));
        Gateway.log("xmpp: listening on " + domain + ":" + settings.getInt("xmpp.port"));
    }

    void stop() {
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose();
            acceptor = null;
        }
        if (internal != null) {
            internal.close();
        }
        if (context != null && context.getStanzaProcessor() instanceof QueuedStanzaProcessor) {
            // Vysper's stanza processing threads: its executor has no other way out.
            try {
                Field executor = QueuedStanzaProcessor.class.getDeclaredField("executor");
                executor.setAccessible(true);
                ((ExecutorService) executor.get(context.getStanzaProcessor())).shutdownNow();
            } catch (ReflectiveOperationException e) {
                Gateway.log("xmpp: " + e);
            }
        }
        externalDelivery.shutdownNow();
        synchronized (pushes) {
            pushes.shutdownNow();
        }
    }

    /** Vysper's delivery within the server, with a way to end its threads. */
    private final class InternalRelay extends DeliveringInternalInboundStanzaRelay {
        InternalRelay(Entity server, AccountManagement accounts, OfflineStorageProvider offline) {
            super(server, registry, accounts, offline);
            // One stanza delivered after the other, in the order they came (Vysper's pool of
            // delivering threads handed two requests sent one after the other now and then the
            // other way round).
            executor.shutdown();
            executor = Executors.newSingleThreadExecutor();
        }

        void close() {
            executor.shutdownNow();
        }
    }

    /** Whether a user of that name (case aside) is logged in. */
    boolean isOnline(String user) {
        for (String jid : registry.bareJids()) {
            if (jid.split("@")[0].equalsIgnoreCase(user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the name can be an XMPP user name here (no spaces, for one); an empty name is the
     * app's to point out.
     */
    boolean acceptsName(String user) {
        try {
            EntityImpl.parse(user + "@" + domain);
            return true;
        } catch (EntityFormatException e) {
            return user.isEmpty();
        }
    }

    /** The full addresses of every session, the admin contact's included. */
    List<String> sessions() {
        return registry.fullJids();
    }

    /** How many users other than the admin contact are logged in. */
    int participantCount() {
        int count = 0;
        for (String jid : registry.bareJids()) {
            if (!jid.split("@")[0].equalsIgnoreCase(settings.get("admin.name"))) {
                count++;
            }
        }
        return count;
    }

    private Entity adminJid() {
        return new EntityImpl(settings.get("admin.name"), domain, null);
    }

    /**
     * Pushes the roster change on its own thread, unless the server is stopping. A removal goes a
     * second later, after the unavailable presence that the relay's threads deliver (a client
     * drops a presence from someone no longer in its roster), and not if they came back.
     */
    private void push(String bareJid, SubscriptionType subscription) {
        boolean removal = subscription == SubscriptionType.REMOVE;
        synchronized (pushes) {
            if (!pushes.isShutdown()) {
                pushes.schedule(() -> {
                    if (!removal || !registry.bareJids().contains(bareJid)) {
                        pushToOthers(bareJid, subscription);
                    }
                }, removal ? 1 : 0, TimeUnit.SECONDS);
            }
        }
    }

    /** Tells every other session that the user came (BOTH) or went (REMOVE). */
    private void pushToOthers(String bareJid, SubscriptionType subscription) {
        Entity user = EntityImpl.parseUnchecked(bareJid);
        RosterItem item = new RosterItem(user, user.getNode(), subscription, AskSubscriptionType.NOT_SET);
        for (String full : registry.fullJids()) {
            Entity to = EntityImpl.parseUnchecked(full);
            if (!to.getBareJID().equals(user)) {
                Stanza push = RosterStanzaUtils.createRosterItemPushIQ(to, "roster-" + context.getNextSessionId(), item);
                LocalDeliveryUtils.relayToResourceDirectly(registry, to.getResource(), push);
            }
        }
    }

    /**
     * Vysper's resource registry, keeping the resource the client asked for when it is free, and
     * telling the room when someone's first session starts and last session ends.
     */
    private final class Registry extends ResourceRegistry {

        /** The users whose arrival the others have been told of. */
        private final Set<String> announced = new HashSet<>();

        @Override
        public String bindSession(SessionContext session) {
            String generated = super.bindSession(session);
            String bound = generated;
            Object requested = session.getAttribute(REQUESTED_RESOURCE);
            synchronized (boundResources) {
                synchronized (entityResources) {
                    synchronized (sessionResources) {
                        if (requested instanceof String && !((String) requested).isEmpty()
                                && !boundResources.containsKey(requested)) {
                            bound = (String) requested;
                            @SuppressWarnings("unchecked")
                            Map<String, Object> byResource = (Map<String, Object>) (Map<String, ?>) boundResources;
                            byResource.put(bound, byResource.remove(generated));
                            rename(entityResources.values(), generated, bound);
                            rename(sessionResources.values(), generated, bound);
                        }
                    }
                }
            }
            final String bareJid = session.getInitiatingEntity().getBareJID().getFullQualifiedName();
            synchronized (announced) {
                announced.add(bareJid);
            }
            Gateway.log("xmpp: " + bareJid + "/" + bound + " logged in");
            push(bareJid, SubscriptionType.BOTH);
            return bound;
        }

        /**
         * Vysper 0.7 turns an available, interested session back to merely connected when it asks
         * for its roster a second time (the app does: after its presence, reloadAndWait); it stays
         * available here.
         */
        @Override
        public boolean setResourceState(String resourceId, ResourceState state) {
            if (state == ResourceState.CONNECTED_INTERESTED
                    && getResourceState(resourceId) == ResourceState.AVAILABLE_INTERESTED) {
                return false;
            }
            return super.setResourceState(resourceId, state);
        }

        private void rename(Iterable<List<String>> lists, String from, String to) {
            for (List<String> list : lists) {
                Collections.replaceAll(list, from, to);
            }
        }

        @Override
        public void unbindSession(SessionContext session) {
            Entity user = session.getInitiatingEntity();
            super.unbindSession(session);
            departed(user);
        }

        @Override
        public boolean unbindResource(String resourceId) {
            SessionContext session = getSessionContext(resourceId);
            boolean unbound = super.unbindResource(resourceId);
            if (session != null) {
                departed(session.getInitiatingEntity());
            }
            return unbound;
        }

        private void departed(Entity user) {
            if (user == null) {
                return;
            }
            final String bareJid = user.getBareJID().getFullQualifiedName();
            boolean gone;
            synchronized (announced) {
                gone = !bareJids().contains(bareJid) && announced.remove(bareJid);
            }
            if (gone) {
                Gateway.log("xmpp: " + bareJid + " logged out");
                push(bareJid, SubscriptionType.REMOVE);
            }
        }

        List<String> bareJids() {
            List<String> jids = new ArrayList<>();
            synchronized (entityResources) {
                for (Map.Entry<Entity, List<String>> entry : entityResources.entrySet()) {
                    if (!entry.getValue().isEmpty()) {
                        jids.add(entry.getKey().getBareJID().getFullQualifiedName());
                    }
                }
            }
            return jids;
        }

        List<String> fullJids() {
            List<String> jids = new ArrayList<>();
            synchronized (entityResources) {
                for (Map.Entry<Entity, List<String>> entry : entityResources.entrySet()) {
                    for (String resource : entry.getValue()) {
                        jids.add(entry.getKey().getBareJID().getFullQualifiedName() + "/" + resource);
                    }
                }
            }
            return jids;
        }
    }

    /**
     * Vysper answers a presence probe (a newcomer's question about the others) from the contact's
     * bare address; the app tells participants apart by their resource, so the presence is sent
     * from the contact's available session instead.
     */
    private final class FullAddressFilter extends IoFilterAdapter {
        @Override
        public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
            if (request.getMessage() instanceof StanzaWriteInfo) {
                StanzaWriteInfo info = (StanzaWriteInfo) request.getMessage();
                Stanza stanza = info.getStanza();
                Entity from = stanza.getFrom();
                if (stanza.getName().equals("presence") && stanza.getAttributeValue("type") == null && from != null
                        && from.getNode() != null && !from.isResourceSet()) {
                    List<String> resources = registry.getAvailableResources(from);
                    if (!resources.isEmpty()) {
                        List<Attribute> replaced = new ArrayList<>();
                        replaced.add(new Attribute("from", new EntityImpl(from, resources.get(0)).getFullQualifiedName()));
                        request = new DefaultWriteRequest(new StanzaWriteInfo(
                                StanzaBuilder.createClone(stanza, true, replaced).build(), info.isWriteProlog()),
                                request.getFuture(), request.getDestination());
                    }
                }
            }
            next.filterWrite(session, request);
        }
    }

    /**
     * Vysper 0.7's codec shares one UTF-8 decoder and one encoder among all sessions
     * (CharsetUtil), which MINA's threads would use at once: two clients talking at the same
     * moment garbled each other's stanzas (a login's answer lost, a session dropped). Here one
     * stanza is decoded or encoded at a time.
     */
    private static final class OneAtATimeCodec implements ProtocolCodecFactory {
        private final XMPPProtocolCodecFactory codec = new XMPPProtocolCodecFactory();

        @Override
        public ProtocolEncoder getEncoder(IoSession session) throws Exception {
            ProtocolEncoder encoder = codec.getEncoder(session);
            return new ProtocolEncoder() {
                @Override
                public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
                    synchronized (CharsetUtil.class) {
                        encoder.encode(session, message, out);
                    }
                }

                @Override
                public void dispose(IoSession session) throws Exception {
                    encoder.dispose(session);
                }
            };
        }

        @Override
        public ProtocolDecoder getDecoder(IoSession session) throws Exception {
            ProtocolDecoder decoder = codec.getDecoder(session);
            return new ProtocolDecoder() {
                @Override
                public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
                    synchronized (CharsetUtil.class) {
                        decoder.decode(session, in, out);
                    }
                }

                @Override
                public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
                    synchronized (CharsetUtil.class) {
                        decoder.finishDecode(session, out);
                    }
                }

                @Override
                public void dispose(IoSession session) throws Exception {
                    decoder.dispose(session);
                }
            };
        }
    }

    /**
     * Stream headers go without the optional XML declaration (RFC 6120 §11.5). A client that
     * restarts its stream after TLS may still read with its old parser when a fast local server
     * answers at once, and a second declaration in one document is an error there. (Vysper's
     * write info has no way to ask for an opening element without the declaration: the flag is
     * cleared on a copy.)
     */
    private static final class NoPrologFilter extends IoFilterAdapter {
        @Override
        public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
            if (request.getMessage() instanceof StanzaWriteInfo && ((StanzaWriteInfo) request.getMessage()).isWriteProlog()) {
                StanzaWriteInfo opener = new StanzaWriteInfo(((StanzaWriteInfo) request.getMessage()).getStanza(), true);
                Field prolog = StanzaWriteInfo.class.getDeclaredField("writeProlog");
                prolog.setAccessible(true);
                prolog.setBoolean(opener, false);
                request = new DefaultWriteRequest(opener, request.getFuture(), request.getDestination());
            }
            next.filterWrite(session, request);
        }
    }

    /**
     * SASL PLAIN as Vysper's, but reading the user name and password as UTF-8 (Vysper 0.7 takes
     * each byte for a character, which garbles a name such as "zoë").
     */
    private static final class Utf8Plain implements SASLMechanism {
        private static final AuthorizationResponses RESPONSES = new AuthorizationResponses();

        @Override
        public String getName() {
            return "PLAIN";
        }

        @Override
        public Stanza started(SessionContext session, SessionStateHolder state, Stanza auth) {
            if (auth.getInnerTexts() == null || auth.getInnerTexts().isEmpty()) {
                return RESPONSES.getFailureMalformedRequest();
            }
            String[] parts;
            try {
                byte[] decoded = java.util.Base64.getDecoder().decode(auth.getInnerTexts().get(0).getText().trim());
                parts = new String(decoded, StandardCharsets.UTF_8).split("\u0000", -1);
            } catch (IllegalArgumentException e) {
                return RESPONSES.getFailure(SASLFailureType.INCORRECT_ENCODING);
            }
            if (parts.length != 3) {
                return RESPONSES.getFailureMalformedRequest();
            }
            String user = parts[1].contains("@") ? parts[1] : parts[1] + "@" + session.getServerJID().getDomain();
            Entity jid;
            try {
                jid = EntityImpl.parse(user);
            } catch (EntityFormatException e) {
                return RESPONSES.getFailureNotAuthorized();
            }
            if (!session.getServerRuntimeContext().getUserAuthorization().verifyCredentials(user, parts[2], null)) {
                return RESPONSES.getFailureNotAuthorized();
            }
            session.setInitiatingEntity(jid);
            state.setState(SessionState.AUTHENTICATED);
            return RESPONSES.getSuccess();
        }
    }

    /** Resource binding that passes the client's wish on to the registry. */
    private static final class RequestedResourceBind extends BindIQHandler {
        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext serverRuntimeContext,
                                   SessionContext sessionContext) {
            XMLElement bind = stanza.getFirstInnerElement();
            if (bind != null && !bind.getInnerElementsNamed("resource").isEmpty()) {
                XMLText text = bind.getInnerElementsNamed("resource").get(0).getInnerText();
                sessionContext.putAttribute(REQUESTED_RESOURCE, text == null ? null : text.getText().trim());
            }
            return super.handleSet(stanza, serverRuntimeContext, sessionContext);
        }
    }

    /** Any user name with the room's password; every account exists. */
    private final class Accounts implements UserAuthorization, AccountManagement {

        private boolean check(String user, String password) {
            boolean ok = settings.get("xmpp.password").equals(password);
            if (!ok) {
                Gateway.log("xmpp: wrong password for " + user);
            }
            return ok;
        }

        @Override
        public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
            return check(jid.getFullQualifiedName(), passwordCleartext);
        }

        @Override
        public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
            return check(username, passwordCleartext);
        }

        @Override
        public void addUser(Entity username, String password) {
        }

        @Override
        public void changePassword(Entity username, String password) {
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            return true;
        }
    }

    /** Messages to someone who is not logged in are dropped: the room keeps nothing for later. */
    private static final class NoOfflineStore implements OfflineStorageProvider {
        @Override
        public void receive(Stanza stanza) {
            Gateway.log("xmpp: dropped a stanza for someone not logged in: " + stanza.getTo());
        }

        @Override
        public Collection<Stanza> getStanzasForBareJID(String bareJid) {
            return Collections.emptyList();
        }
    }

    /**
     * Each user's roster, made when asked: the admin contact and everyone else logged in, both
     * ways subscribed. What a client adds itself is not kept.
     */
    private final class Rosters extends AbstractRosterManager {

        @Override
        protected Roster retrieveRosterInternal(Entity user) {
            MutableRoster roster = new MutableRoster();
            Entity bare = user.getBareJID();
            List<String> contacts = registry.bareJids();
            String admin = adminJid().getFullQualifiedName();
            if (!contacts.contains(admin)) {
                contacts.add(admin);
            }
            for (String jid : contacts) {
                Entity contact = EntityImpl.parseUnchecked(jid);
                if (!contact.equals(bare)) {
                    roster.addItem(new RosterItem(contact, contact.getNode(), SubscriptionType.BOTH,
                            AskSubscriptionType.NOT_SET));
                }
            }
            return roster;
        }

        @Override
        protected Roster addNewRosterInternal(Entity user) {
            return retrieveRosterInternal(user);
        }
    }
}
