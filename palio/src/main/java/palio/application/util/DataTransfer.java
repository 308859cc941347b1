package palio.application.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import torn.gui.form.Form;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.plug.DataSource;
import torn.plug.DataStore;

/**
 * Copies values between field stores (forms, data bags) and objects; a field name is an attribute
 * or reference name of the object's pool.
 */
public final class DataTransfer{

	private static final String ID_FIELD = "ID";

	private DataTransfer(){
	}

	/**
	 * Sets one field per attribute and per reference of the source's pool, and the field ID to
	 * the text of its id (the key), which read-only ID fields of forms show.
	 */
	public static void importDataFromObject(DataStore target, OmeaObject source) throws OmeaException{
		OmeaPool pool = source.getPool();
		// String.valueOf turns a null id into the text "null".
		target.setField(ID_FIELD, String.valueOf(source.getId()));
		for(String name : pool.getAttributeNames()) target.setField(name, source.getAttribute(name));
		// Reference fields hold the referenced object's id.
		for(String name : pool.getReferenceNames()) target.setField(name, source.getReference(name));
	}

	/**
	 * Shows the source's values in the form's fields of the same names; the others are left out.
	 */
	public static void importDataToForm(Form target, OmeaObject source) throws OmeaException{
		FieldStore values = new FieldStore();
		importDataFromObject(values, source);
		// The form picks the fields it has from the full set.
		target.importData(values);
	}

	/**
	 * Writes the fields the target's pool knows, skipping unchanged values; other fields are
	 * ignored.
	 */
	public static void exportDataToObject(OmeaObject target, DataSource source) throws OmeaException{
		OmeaPool pool = target.getPool();
		for(Object field : source.getFields()){
			// Field ids of any type are matched to pool names through their text.
			String name = String.valueOf(field);
			Object value = source.getField(field);
			if(pool.isAttribute(name)){
				// Equal values, including two nulls, are not written again.
				if(!Objects.equals(value, target.getAttribute(name))) target.setAttribute(name, value);
			}else if(pool.getReferencedPool(name) != null){
				// A reference field must hold an OmeaObjectId or null, or the cast fails.
				if(!Objects.equals(value, target.getReference(name))) target.setReference(name, (OmeaObjectId) value);
			}
		}
	}

	/**
	 * Field values read from an object before they go into a form.
	 */
	private static final class FieldStore implements DataStore{

		private final Map<Object, Object> fields = new HashMap<Object, Object>();

		public Collection getFields(){
			return fields.keySet();
		}

		public Object getField(Object id){
			return fields.get(id);
		}

		public void setField(Object id, Object value){
			// Setting a field again replaces its earlier value.
			fields.put(id, value);
		}

		public void importData(DataSource source){
			for(Object id : source.getFields()) fields.put(id, source.getField(id));
		}
	}
}
