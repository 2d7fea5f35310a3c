/*
 * Base for every JSON-built UI component. Its constructor registers each non-Screen instance with
 * the Model singleton, so Model can later find the instance by its handler class. track sends the
 * view-tracking ping for a component, and fetchAndTrackComponent combines the Model lookup with
 * that ping.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.net.Requests;

public abstract class Component extends Entity
{
    private static final long serialVersionUID = -6477020020201916549L;

    @JsonProperty( "tracking" )
    private Tracking tracking;

    private Class<ComponentAwareHandler> handler;

    public Component()
    {
        if ( !( this instanceof Screen ) )
        {
            Model.getInstance().addComponent( this );
        }
    }

    public Component withComponentAwareHandler( Class<ComponentAwareHandler> handler )
    {
        this.handler = handler;
        return this;
    }

    public Class<? extends ComponentAwareHandler> getHandler()
    {
        return handler;
    }

    public static Component track( Component component )
    {
        Tracking tracking = component.tracking;

        // No ping is sent when the component has no tracking block or the block lists no view
        // URLs; the component is returned either way.
        if ( tracking != null && tracking.getComponentViewTrackingUrls() != null )
        {
            Requests.sendComponentViewTrackingPing( tracking.getComponentViewTrackingUrls() );
        }

        return component;
    }

    public static Component fetchAndTrackComponent( Class<? extends ComponentAwareHandler> controller )
    {

        Component clickListener = Model.getInstance().getComponent( controller );

        if ( clickListener != null )
        {
            return Component.track( clickListener );
        }

        return null;
    }
}
