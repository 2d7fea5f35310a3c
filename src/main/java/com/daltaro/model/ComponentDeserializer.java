/*
 * Wraps Jackson's default deserializer for Component so that each component, once built, can carry
 * a ComponentAwareHandler class taken from a ComponentHandlerMapping annotation. createContextual
 * gives each bean property its own copy, which holds the handler from that field's annotation.
 * deserialize and deserializeWithType run the default deserializer first. They then attach that
 * field-level handler or, when none was set, the one annotated on the component's runtime class.
 * resolve forwards to the wrapped deserializer so it can finish its own setup.
 */
package com.daltaro.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import java.io.IOException;

public class ComponentDeserializer extends StdDeserializer implements ContextualDeserializer, ResolvableDeserializer
{
    private static final long serialVersionUID = -4833098906380205165L;

    private final JsonDeserializer<?> defaultDeserializer;

    /**
     * Set by createContextual from a field annotation on a per-property instance; it takes
     * precedence over class-level annotations.
     */
    private Class<ComponentAwareHandler> componentHandler;

    public ComponentDeserializer( JsonDeserializer<?> defaultDeserializer )
    {
        super( Component.class );

        this.defaultDeserializer = defaultDeserializer;
    }

    @Override
    public JsonDeserializer<?> createContextual( DeserializationContext context, BeanProperty beanProperty ) throws JsonMappingException
    {
        // A null property means the value is not reached through a bean property, as with a root
        // value. The shared instance is then returned with no field handler, so only a class
        // annotation can apply.
        if ( beanProperty != null )
        {
            // A fresh copy for each property keeps one field's handler from leaking into the
            // shared instance or into other properties.
            ComponentDeserializer contextual = new ComponentDeserializer( defaultDeserializer );
            contextual.processFieldLevelHandlerAnnotation( beanProperty );
            return contextual;
        }

        return this;
    }

    @Override
    public Object deserialize( JsonParser jsonParser, DeserializationContext deserializationContext ) throws IOException
    {
        Component component = (Component) defaultDeserializer.deserialize( jsonParser, deserializationContext );

        component = (Component) processClassLevelHandlerAnnotation( component );

        return component;
    }

    @Override
    public Object deserializeWithType( JsonParser jp, DeserializationContext ctxt, TypeDeserializer typeDeserializer ) throws IOException
    {
        Component component = (Component) defaultDeserializer.deserializeWithType( jp, ctxt, typeDeserializer );
        return processClassLevelHandlerAnnotation( component );
    }

    @Override
    public void resolve( DeserializationContext ctxt ) throws JsonMappingException
    {
        if ( defaultDeserializer instanceof ResolvableDeserializer )
        {
            ( (ResolvableDeserializer) defaultDeserializer ).resolve( ctxt );
        }
    }

    private void processFieldLevelHandlerAnnotation( BeanProperty beanProperty )
    {
        ComponentHandlerMapping annotation = beanProperty.getAnnotation( ComponentHandlerMapping.class );
        if ( annotation != null )
        {
            componentHandler = (Class<ComponentAwareHandler>) annotation.value();
        }
    }

    private Object processClassLevelHandlerAnnotation( Component component )
    {
        // The field annotation wins. A field marked with handler A, holding a value whose class is
        // marked with handler B, gets A. With no field annotation the value gets B, and with
        // neither annotation the component keeps whatever handler it already had.
        if ( componentHandler != null )
        {
            component = component.withComponentAwareHandler( componentHandler );
        }
        else
        {
            ComponentHandlerMapping annotation = component.getClass().getAnnotation( ComponentHandlerMapping.class );
            if ( annotation != null )
            {
                component = component.withComponentAwareHandler( (Class) annotation.value() );
            }
        }
        return component;
    }
}
