/*
 * Provides fluent builders that collect a DisplayProp's descriptive fields on top of the
 * typed-property settings and create the prop in attrToProp. Static build overloads cover common
 * value types. Each overload funnels into the generic build, which calls init with key, type,
 * default, name and description; callers then chain attr methods and finish with attrToProp. The
 * String overload attaches a text-field editor, and the UnitDouble overloads attach a unit-aware
 * formatter.
 */
package evdator.feature.props;

import java.util.function.Function;

import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.format.StringFormat;
import thunderheadeng.gui.value.ValueFieldEditor;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

import evdator.unitsystem.MerlinUnitType;

/**
 * Similar to {@link TypedProps}, but includes descriptive properties.
 *
 */
public class DisplayProps {
	/**
	 * BuilderT is the self type, so chained attr calls return the concrete builder. The unchecked
	 * (BuilderT)this casts hold only when a subclass names itself as BuilderT, as Builder does.
	 */
	public static class TBuilder<T, PropT extends DisplayProp<T>
	                            ,BuilderT extends TBuilder<T,PropT,BuilderT>>
        extends TypedProps.TBuilder<T,PropT,TBuilder<T,PropT,BuilderT>>
    {
		/**
		 * Stays null unless attrGroupName is called.
		 */
		protected String groupName;
		protected String name;
		protected String desc;
		/**
		 * Left null unless attrValEditor is called, which leaves the prop with no editor.
		 */
		protected IDisplayProp.ValEditorSupplier<T> valEditorSupplier;
		/**
		 * Defaults to the same null-safe formatting that DisplayProp falls back to, so the output
		 * matches whether or not this is replaced by null.
		 */
		protected Function<T,String> formatValue = IDisplayProp::format;
		
		protected BuilderT init(Object key, Class<T> clazz, T defaultVal, final String name
				,final String desc) 
		{
			// Sets the key, type and default that attrToProp later passes to DisplayProp.
			super.init(key,clazz,defaultVal);
			this.name = name;
			this.desc = desc;
			return (BuilderT)this;
		}
		
		public BuilderT attrGroupName(final String groupName) {
			this.groupName = groupName;
			return (BuilderT)this;
		}
		
		public BuilderT attrFormatValue(final Function<T,String> valueFormatter) {
			formatValue = valueFormatter; 
			return (BuilderT)this;
		}
		
		public BuilderT attrValEditor(final IDisplayProp.ValEditorSupplier<T> valEditor) {
			valEditorSupplier = valEditor;
			return (BuilderT)this;
		}
		
		@Override
		public PropT attrToProp() {
		    // Markers come from the parent typed-property builder. Every field collected here is
		    // passed unchanged to the new prop.
		    return (PropT)new DisplayProp<>(key,groupName,name,desc,type,defVal,valEditorSupplier
		        ,formatValue,markers);
		}
    }
	
	/**
	 * Closes the generic recursion, so callers can write Builder<T> without spelling out the self
	 * type.
	 */
	public static class Builder<T> extends TBuilder<T,DisplayProp<T>,Builder<T>> {}
	
	public static <T> Builder<T> build(final Object key, final Class<T> clazz, final T defaultVal
            ,final String name, final String desc)
    {
        return new Builder<T>().init(key,clazz,defaultVal,name,desc);
    }

	/**
	 * Accepts a raw Class so callers holding an unparameterized class can still obtain a
	 * Builder<T>; the type match is unchecked.
	 */
	public static <T> Builder<T> buildGeneric(final Object key, final Class clazz, final T defaultVal
			,final String name, final String desc)
	{
		return build(key, clazz, defaultVal, name, desc);
	}
	
	///////////////////
	// Primitive/basic value variants.
	
	public static Builder<Double> build(final Object key, final double defaultVal
            ,final String name, final String desc)
	{
		// The primitive default is autoboxed, and the matching wrapper class becomes the prop
		// type; the overloads below follow the same pattern.
		return build(key,Double.class,defaultVal,name,desc);
	}

    public static Builder<Float> build(final Object key, final float defaultVal
            ,final String name, final String desc)
    {
        return build(key,Float.class,defaultVal,name,desc);
    }

    public static Builder<Integer> build(final Object key, final int defaultVal
            ,final String name, final String desc)
    {
        return build(key,Integer.class,defaultVal,name,desc);
    }

    public static Builder<Long> build(final Object key, final long defaultVal
            ,final String name, final String desc)
    {
        return build(key,Long.class,defaultVal,name,desc);
    }

    public static Builder<Short> build(final Object key, final short defaultVal
            ,final String name, final String desc)
    {
        return build(key,Short.class,defaultVal,name,desc);
    }

    public static Builder<Byte> build(final Object key, final byte defaultVal
            ,final String name, final String desc)
    {
        return build(key,Byte.class,defaultVal,name,desc);
    }

    public static Builder<Character> build(final Object key, final char defaultVal
            ,final String name, final String desc)
    {
        return build(key,Character.class,defaultVal,name,desc);
    }

    public static Builder<Boolean> build(final Object key, final boolean defaultVal
            ,final String name, final String desc)
    {
        return build(key,Boolean.class,defaultVal,name,desc);
    }

    // Lang type.
    
    public static Builder<String> build(final Object key, final String defaultVal
            ,final String name, final String desc)
    {
        // The editor supplier ignores both its data and inline arguments. Each call builds a new
        // text field seeded with the default captured at build time.
        return build(key,String.class,defaultVal,name,desc)
                .attrValEditor((md,inline)->new ValueFieldEditor<String>(String.class
                        ,new ValueField<String>(new StringFormat(),defaultVal)));
    }
    
	///////////////////
	// Unit value variants.
	
	public static Builder<UnitDouble> build(final Object key, final UnitDouble defaultVal
            ,final String name, final String desc, final IUnitSrc usrc)
	{
		// usrc.getUnit() is called on every format, so values show in whatever unit the source
		// returns at display time, not at build time.
		return build(key,UnitDouble.class,defaultVal,name,desc)
		           .attrFormatValue(ud->Global.format(ud,usrc.getUnit()));
	}

	public static Builder<UnitDouble> build(final Object key, final UnitDouble defaultVal
            ,final String name, final String desc, final int merlinUnitType)
	{
		// Wraps the int in a MerlinUnitType, which acts as the unit source for the overload above.
		return build(key,defaultVal,name,desc,new MerlinUnitType(merlinUnitType));
	}
}
