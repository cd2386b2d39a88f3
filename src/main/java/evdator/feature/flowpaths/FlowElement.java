/*
 * Holds the flow-element properties as TypedProps, each registered in PROP_TYPES, which extends
 * the named-object definitions, and most given a Swing editor built by the private editor factory.
 * Model, leakage-area type, value, colour and default type are stored as plain data. The exponent
 * is a wrapper: its getter reads a hidden stored value and falls back to a default that depends on
 * the model, and its setter writes that stored value. PROP_TYPES must be initialized before every
 * prop that registers into it, so the static field order matters. LeakageAreaTypeInfo turns a
 * leakage-area type into a choice among three callbacks.
 */
package evdator.feature.flowpaths;

import java.awt.Color;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import thunderheadeng.gui.value.IValEditor;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.NamedMerlinObj;
import evdator.feature.props.DisplayProps;
import evdator.feature.props.IDisplayProp;
import evdator.feature.props.PropertyDefs;
import evdator.feature.props.TypedProps;

/** An airflow element: the power-law leakage model that flow paths use. */
public class FlowElement extends NamedMerlinObj {
    private static final long serialVersionUID = 1L;

    /** Power-law models. */
    public enum PowerlawModel { LEAKAGE_AREA, FLOW_COEFFICIENT }

    /** What a leakage area is given per: item, length (m) or area (m²). */
    public enum LeakageAreaType { ITEM, LENGTH, AREA }

    /** Picks the branch of a leakage-area type: per item, length or area. */
    public static class LeakageAreaTypeInfo {
        private final LeakageAreaType d_type;

        public LeakageAreaTypeInfo(LeakageAreaType type) {
            d_type = type;
        }

        /**
         * Each Runnable is wrapped in a supplier, so only the branch chosen by the type runs.
         */
        public void exec(Runnable one, Runnable length, Runnable area) {
            get(() -> one, () -> length, () -> area).run();
        }

        /**
         * The list order must match the enum's declaration order: AREA has ordinal 2 and so picks
         * the area supplier. An added constant would index past the three-element list and throw.
         * List.of also throws on a null supplier.
         */
        public <R> R get(Supplier<R> one, Supplier<R> length, Supplier<R> area) {
            return List.of(one, length, area).get(d_type.ordinal()).get();
        }
    }

    /**
     * Built from the parent's definitions, so it shares the parent's storage, and lookups that
     * miss here fall back to the named-object props.
     */
    public static final PropertyDefs<FlowElement> PROP_TYPES = new PropertyDefs<>(NamedMerlinObj.PROP_TYPES);

    /**
     * Has no editor and so is not shown for editing; a null value marks an element that is not a
     * built-in default.
     */
    public static final TypedProp<FlowElementRoot.Default> DEFAULT_TYPE = TypedProps.build("FlowElement.DEFAULT_TYPE", FlowElementRoot.Default.class)
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public static final TypedProp<Color> COLOR = DisplayProps.build("FlowElement.COLOR", Color.class, new Color(0x3c78d8), Intl.intl("Color"),
        Intl.intl("Color of its flow paths.")).attrValEditor(editor(JColorChooser::new, JColorChooser::setColor, JColorChooser::getColor))
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public static final TypedProp<PowerlawModel> POWERLAW_MODEL = DisplayProps.build("FlowElement.POWERLAW_MODEL", PowerlawModel.class,
        PowerlawModel.LEAKAGE_AREA, Intl.intl("Model"), "").attrValEditor(choice(PowerlawModel.values()))
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public static final TypedProp<LeakageAreaType> LEAKAGE_AREA_TYPE = DisplayProps.build("FlowElement.LEAKAGE_AREA_TYPE", LeakageAreaType.class,
        LeakageAreaType.AREA, Intl.intl("Leakage Area Type"), "").attrValEditor(choice(LeakageAreaType.values()))
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public static final TypedProp<Double> VALUE = DisplayProps.build("FlowElement.VALUE", 1e-4, Intl.intl("Value"),
        Intl.intl("Leakage area per unit (m²), or the flow coefficient.")).attrValEditor(numberField())
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    /**
     * Private, so only the EXPONENT wrapper reads and writes it; it stays null until an exponent
     * is set, which lets the model-dependent default apply.
     */
    private static final TypedProp<Double> STORED_EXPONENT = TypedProps.build("FlowElement.EXPONENT", Double.class)
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    /** Reads 0.5 for leakage-area models and 0.65 otherwise until set. */
    public static final TypedProp<Double> EXPONENT = DisplayProps.build("FlowElement.PRESENTED_EXPONENT", 0.5, Intl.intl("Exponent"),
        "").attrValEditor(numberField()).attrStoreAsWrapper(PROP_TYPES)
        .attrGetter((Function<FlowElement, Double>) FlowElement::getExponent, STORED_EXPONENT, POWERLAW_MODEL)
        .attrSetter((BiConsumer<FlowElement, Double>) (fe, v) -> fe.set(STORED_EXPONENT, v))
        .attrUndoPropRestore(STORED_EXPONENT).attrFinish();

    public FlowElement(String name) {
        super(name);
    }

    /**
     * Because EXPONENT's getter lists STORED_EXPONENT and POWERLAW_MODEL as dependencies, a change
     * to either is also reported as a change of EXPONENT.
     */
    private Double getExponent() {
        Double n = get(STORED_EXPONENT);
        // An unset exponent follows the model: for example, with no stored value and
        // FLOW_COEFFICIENT this returns 0.65, and after switching to LEAKAGE_AREA it returns 0.5.
        // A stored value wins under either model.
        return n != null ? n : get(POWERLAW_MODEL) == PowerlawModel.LEAKAGE_AREA ? 0.5 : 0.65;
    }

    /**
     * The flow-coefficient model returns false whatever LEAKAGE_AREA_TYPE holds.
     */
    public boolean isLeakageAreaPerItem() {
        return get(POWERLAW_MODEL) == PowerlawModel.LEAKAGE_AREA && get(LEAKAGE_AREA_TYPE) == LeakageAreaType.ITEM;
    }

    @Override
    protected PropertyDefs<FlowElement> getPropertyDefs() {
        return PROP_TYPES;
    }

    /** An editor over a component made by c, showing a value with set and reading it with get. */
    private static <T, C extends JComponent> IDisplayProp.ValEditorSupplier<T> editor(Supplier<C> c, BiConsumer<C, T> set, Function<C, T> get) {
        // The md and inline arguments are not used; each call of the supplier makes a new
        // component.
        return (md, inline) -> {
            // The component is made once per editor, so setValue and getValue work on the same
            // widget.
            C comp = c.get();
            return new IValEditor<>() {
                @Override
                public JComponent getComponent() {
                    return comp;
                }

                @Override
                public void setValue(T value) {
                    set.accept(comp, value);
                }

                @Override
                public T getValue() {
                    return get.apply(comp);
                }
            };
        };
    }

    /** A number field; text that is not a number reads null, which the property panel does not set. */
    private static IDisplayProp.ValEditorSupplier<Double> numberField() {
        return editor(() -> new JTextField(12), (f, v) -> f.setText(String.valueOf(v)), f -> {
            try {
                // Double.valueOf accepts "NaN" and "Infinity", so the isFinite check turns those
                // into null as well; "1e-4" reads 0.0001.
                Double v = Double.valueOf(f.getText());
                return Double.isFinite(v) ? v : null;
            } catch (NumberFormatException e) {
                return null;
            }
        });
    }

    /** A drop-down of the values of an enum. */
    private static <E> IDisplayProp.ValEditorSupplier<E> choice(E[] values) {
        // Reads the item at the selected index rather than the selected item; with no selection
        // the index is -1 and getItemAt returns null.
        return editor(() -> new JComboBox<>(values), JComboBox::setSelectedItem, b -> b.getItemAt(b.getSelectedIndex()));
    }
}
