/*
 * Stand-in for the analytics service (no analytics package is served here): a ComponentRegistrar,
 * listed in the manifest beside the libraries' registrars, that gives Firebase's component runtime
 * an AnalyticsConnector. The connector keeps each event (origin, name, parameters) and user
 * property it is handed and logs it; its other members do the least the type asks.
 */
package com.dalrofen.tinyapple.stub;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsStub implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(Component.of(new Connector(), AnalyticsConnector.class));
    }

    public static class Connector implements AnalyticsConnector {
        public final List<Object[]> events = new ArrayList<>();
        public final Map<String, Object> userProperties = new HashMap<>();

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            events.add(new Object[] {origin, name, params});
            Log.i("AnalyticsStub", "event " + origin + " " + name + " " + params);
        }

        @Override
        public void setUserProperty(String origin, String name, Object value) {
            userProperties.put(name, value);
            Log.i("AnalyticsStub", "user property " + origin + " " + name + "=" + value);
        }

        @Override
        public Map<String, Object> getUserProperties(boolean includeInternal) {
            return userProperties;
        }

        @Override
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
            return null;
        }

        @Override
        public void setConditionalUserProperty(ConditionalUserProperty property) {
        }

        @Override
        public void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams) {
        }

        @Override
        public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix) {
            return Collections.emptyList();
        }

        @Override
        public int getMaxUserProperties(String origin) {
            return 25;
        }
    }
}
