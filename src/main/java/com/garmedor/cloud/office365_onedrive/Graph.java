/*
 * Gives one shared Microsoft Graph client whose requests carry a bearer token taken from
 * AuthenticationManager. The client is built lazily on the first getGraphServieClient call, and
 * its service root comes from a class-path properties file. The token is read at request time, so
 * requests only authenticate after a sign-in.
 */
package com.garmedor.cloud.office365_onedrive;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.http.IHttpRequest;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.requests.extensions.GraphServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Graph implements IAuthenticationProvider {

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile Graph singleInst = null;
    private IGraphServiceClient graphServiceClient = null;


    /**
     * Empty private constructor for singleton
     */
    private Graph() {
    }

    public static Graph getInstance() {

        if (singleInst == null) {
            // Locks on AuthenticationManager.class, the same monitor that
            // AuthenticationManager.getInstance uses.
            synchronized (AuthenticationManager.class) {
                if (singleInst == null) {
                    singleInst = new Graph();
                }
            }
        }
        return singleInst;
    }

    /**
     * Authenticate client request
     */
    @Override
    public void authenticateRequest(IHttpRequest request) {

        // Any failure, such as no sign-in result yet, is printed and the request goes out without
        // the header.
        try {
            request.addHeader("Authorization", "Bearer "
                    + (AuthenticationManager.getInstance()
                    .getAccessToken()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized so that concurrent callers build only one client and later calls reuse it.
     */
    public synchronized IGraphServiceClient getGraphServieClient() {

        if (graphServiceClient == null) {

            // Unlike authenticateRequest above, this provider does not catch, so a missing token
            // throws out of the request.
            IAuthenticationProvider authProvider = new IAuthenticationProvider() {
                @Override
                public void authenticateRequest(IHttpRequest request) {

                    // Add the access token in the Authorization header
                    request.addHeader("Authorization", "Bearer "
                            + (AuthenticationManager.getInstance()
                            .getAccessToken()
                    ));

                }
            };

            graphServiceClient = GraphServiceClient.builder().authenticationProvider(authProvider).buildClient();
            // The service root is read once, when the client is first built.
            graphServiceClient.setServiceRoot(serviceRoot());
        }
        return graphServiceClient;

    }

    /**
     * Microsoft Graph's service root: the project's setting graph.service.root in
     * onedrive.properties on the class path.
     */
    public static String serviceRoot() {
        // Reloads the file on every call; an IOException becomes IllegalStateException, and an
        // absent key returns null.
        Properties properties = new Properties();
        try (InputStream in = Graph.class.getResourceAsStream("/onedrive.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("onedrive.properties", e);
        }
        return properties.getProperty("graph.service.root");
    }


}
