package sb.core.view.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sb.core.view.ComboItem;
import sb.core.view.OnComboItemSelectedListener;

/**
 * Reflection-based two-way binding between views and bean properties, plus confirm and alert
 * dialogs. A property name "price" maps to getPrice and setPrice; an empty name throws
 * StringIndexOutOfBoundsException from substring(0, 1).
 */
public class ViewUtils {

  private List<Bond> bonds;
  private Context ctx;
  private String stringConfirmYes;
  private String stringConfirmNo;
  private BindListener bindListener;

  public ViewUtils(BindListener bl, Context ctx) {
    this(ctx);
    this.bindListener = bl;
  }

  public ViewUtils(Context ctx) {
    this.ctx = ctx;
    init();
  }

  /**
   * Yes and no labels come from the string resources "_confirm_yes" and "_confirm_no" in the app
   * package. If either is missing, getIdentifier returns 0 and getString throws. With a null
   * context they stay null and the instance confirm methods do nothing.
   */
  private void init() {
    bonds = new ArrayList<>();
    if (ctx != null) {
      Resources r = ctx.getResources();
      String packageName = ctx.getApplicationInfo().packageName;

      stringConfirmYes = r.getString(r.getIdentifier("_confirm_yes", "string", packageName));
      stringConfirmNo = r.getString(r.getIdentifier("_confirm_no", "string", packageName));
    }

  }

  public SBSpinner createSpinner(List<ComboItem> itemList, String selectedId, OnComboItemSelectedListener listener) {
    SBSpinner spinner = new SBSpinner(ctx);
    spinner.setItemList(itemList);

    if (selectedId != null) {
      spinner.setSelectedId(selectedId);
    }
    if (listener != null) {
      spinner.setOnComboItemSelectedListener(listener);
    }
    return spinner;
  }

  public void bindEditText(EditText editText, Object object, String bindField) {
    try {
      // The getter's return type picks the neutral value and validator: Integer gives "0" with
      // IntegerValidator, Double gives "0.0" with RealValidator, anything else gives "" with
      // AlwaysTrueValidator. Only the boxed types match, so a primitive int getter falls to the
      // last branch.
      Method fieldGetMethod = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1));
      Class<?> returnClass = fieldGetMethod.getReturnType();
      if (returnClass == Integer.class) {
        bindEditText(editText, object, bindField, "0", new IntegerValidator());
      } else if (returnClass == Double.class) {
        bindEditText(editText, object, bindField, "0.0", new RealValidator());
      } else {
        bindEditText(editText, object, bindField, "", new AlwaysTrueValidator());
      }
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  /**
   * @param validator A validator, whose 'parameters's validate method, will call always with actual editText, tag "" and actual editText String value. <br />
   *                  The value returned by getText().toString() will be the value to notify any exception ( if occurred analysing the "byAction" ) and
   *                  to set in the property by setter method.
   */
  public void bindEditText(EditText editText, Object object, String bindField, Validator validator) {
    try {

      // Same neutral value choice as the two-argument overload, but the caller's validator is
      // kept.
      Method fieldGetMethod = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1));
      Class<?> returnClass = fieldGetMethod.getReturnType();

      String neutralValue;
      if (returnClass == Integer.class) {
        neutralValue = "0";
      } else if (returnClass == Double.class) {
        neutralValue = "0.0";
      } else {
        neutralValue = "";
      }

      bindEditText(editText, object, bindField, neutralValue, validator);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  /**
   * Validator that accepts every value, used when the property type is neither Integer nor Double.
   */
  public class AlwaysTrueValidator implements Validator {

    public boolean validate( Object src, String tag, Object val) {
      return true;
    }

  }

  /**
   * @param neutralValue   The value that will be put in editText when it loses focus, if it is not valid.
   * @param validator      A validator, whose 'parameters's validate method, will call always with actual editText, tag "" and actual editText String value. <br />
   *                       The value returned by getText().toString() will be the value to notify any exception ( if occurred analysing the "byAction" ) and
   *                       to set in the property by setter method.
   */
  public void bindEditText(EditText editText, Object object, String bindField, String neutralValue, Validator validator) {

    try {
      // The setter is looked up with the getter's return type as its parameter, so both accessors
      // must agree on the type.
      Method fieldGetMethod = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1));
      Class<?> getReturnClass = fieldGetMethod.getReturnType();

      Method fieldSetMethod = object.getClass().getMethod("set" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1), getReturnClass);

      // A null property leaves the field's current text untouched.
      Object invokeVal = fieldGetMethod.invoke(object);
      if (invokeVal != null) {
        editText.setText(invokeVal.toString());
      }

      // On focus gain a field showing exactly the neutral value is cleared, so typing does not
      // append to "0" or "0.0".
      Runnable hasFocus = new Runnable() {
        public void run() {
          if (editText.getText().toString().equals(neutralValue)) {
            editText.setText("");
          }
        }
      };

      // On focus loss invalid text is replaced by the neutral value first, and then the text is
      // always written to the property. An unparsable number becomes 0 or 0.0 in appropriateCast
      // anyway.
      Runnable lostFocus = new Runnable() {
        public void run() {

          //loss focus
          if (!validator.validate(editText, "", editText.getText().toString())) {
            editText.setText(neutralValue);
          }

          // invokeN returns the setter's own exception rather than throwing. With no BindListener
          // it is only printed.
          Throwable exception = invokeN(object, fieldSetMethod, appropriateCast(getReturnClass, editText.getText().toString()));
          if (exception != null && bindListener != null) {
            bindListener.onBindException(editText, object, bindField, exception);
          } else if (exception != null) {
            exception.printStackTrace();
          }
        }
      };

      // This replaces any focus listener already on the field. Bond.refresh casts the field's
      // focus listener to this type.
      editText.setOnFocusChangeListener(new EditTextBinderOnFocusChangeListener(hasFocus, lostFocus));

      //registra o bond deste textedit com o objeto bindable e seu campo.
      //objetivo é permitir que, ao setar um valor de instancia vá refletido para a tela, se o campo
      //tiver o bond
      bonds.add(new Bond(editText, object, bindField));

    } catch ( Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Runs one of two runnables on focus change. listening is false while text is set from code, so
   * that change is not written back.
   */
  public class EditTextBinderOnFocusChangeListener implements View.OnFocusChangeListener {
    boolean listening = true;
    Runnable hasFocus;
    Runnable lostFocus;

    public EditTextBinderOnFocusChangeListener(Runnable hasFocus, Runnable lostFocus) {
      this.hasFocus = hasFocus;
      this.lostFocus = lostFocus;
    }

    public void setListening(boolean listening) {
      this.listening = listening;
    }

    public boolean getListening() {
      return this.listening;
    }

    /**
     * When listening is false the event is dropped entirely, not queued.
     */
    public void onFocusChange(View v, boolean hasFocus) {
      if (listening) {

        if (hasFocus) {
          this.hasFocus.run();
        } else {
          lostFocus.run();
        }
      }
    }
  }

  /**
   * Text watcher that forces a focus-loss event on every edit, so the text is validated and
   * written to the property on each change. It needs a focus listener on the view, or
   * afterTextChanged throws NullPointerException.
   */
  public static class OnFocusListenerInvokerTextWatcher implements TextWatcher {

    private TextView textView;

    public OnFocusListenerInvokerTextWatcher(TextView textView) {
      this.textView = textView;
      verifyValidation();
    }

    public void afterTextChanged(Editable s) {
      textView.getOnFocusChangeListener().onFocusChange(textView, false);//not using any argument
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void verifyValidation() {
    }

  }

  /**
   * Binds the spinner to the object's field getter method which must match type, and define null for runnables
   */
  public void bindSpinner(Spinner spinner, Object object, String bindField) throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
          InvocationTargetException {
    bindSpinner(spinner, object, bindField, null);
  }

  /**
   * Binds the spinner to the object's field getter method , and define null for runnables
   *
   * @param defaultInitValue used if field is null
   */
  public void bindSpinner(Spinner spinner, Object object, String bindField, Object defaultInitValue) throws IllegalArgumentException, NoSuchMethodException,
          IllegalAccessException, InvocationTargetException {
    bindSpinner(spinner, object, bindField, defaultInitValue, null, null);
  }

  /**
   * Binds the spinner to the object's field getter method, uses null runable for before set by spinner and defines afterChange
   *
   * @param defaultInitValue used if field is null
   * @param afterChange      runnable that will be invoked after spinner sets the object's field
   */
  public void bindSpinner(Spinner spinner, Object object, String bindField, Object defaultInitValue, Runnable afterChange) throws IllegalArgumentException,
          NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    bindSpinner(spinner, object, bindField, defaultInitValue, null, afterChange);
  }

  /**
   * Binds the spinner to the object's field getter method
   *
   * @param defaultInitValue used if field is null
   * @param beforeChange     runnable that will be invoked before spinner sets the object's field
   * @param afterChange      runnable that will be invoked after spinner sets the object's field
   */
  public void bindSpinner(Spinner spinner, Object object, String bindField, Object defaultInitValue, Runnable beforeChange, Runnable afterChange)
          throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    BindOnItemSpinnerSelected bindOnItemSpinnerSelected;
    // The getter's value, or defaultInitValue when it is null, is written to the property right
    // away through BindOnItemSpinnerSelected.
    Method fieldMethod = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1));
    Object invokeResult = fieldMethod.invoke(object);

    bindOnItemSpinnerSelected = new BindOnItemSpinnerSelected(object, bindField, invokeResult == null ? defaultInitValue : invokeResult, beforeChange, afterChange);
    spinner.setOnItemSelectedListener(new OnChangeItemSelectedListener(spinner, bindOnItemSpinnerSelected));
  }

  /**
   * Initializes the spinner with the item list and bind with the object getter method, with defaultInitValue as first item,
   * define runnables as null
   */
  public void initAndBindSpinner(Spinner spinner, List<ComboItem> itemList, Object object, String bindField) {
    initAndBindSpinner(spinner, itemList, object, bindField, null, null);
  }

  /**
   * Initializes the spinner with the item list and bind with the object getter method, and calls the runables passed.
   *
   * @param beforeChange runnable that will be invoked before spinner sets the object's field
   * @param afterChange  runnable that will be invoked after spinner sets the object's field
   */
  public void initAndBindSpinner(Spinner spinner, List<ComboItem> itemList, Object object, String bindField, Runnable beforeChange, Runnable afterChange) {
    try {
      Method fieldMethod = object.getClass().getMethod("get" + bindField.substring(0, 1).toUpperCase() + bindField.substring(1));
      Object invokeResult = fieldMethod.invoke(object);
      // The first item's id is the fallback for a null property. An empty list gives null.
      Object defaultInitValue = itemList.size() > 0 ? itemList.get(0).getId() : null;

      if (itemList.size() > 0) {
        System.out.println("item label: " + itemList.get(0).getLabel());
      }

      // initSpinner runs before the listener is attached. Selections made while filling the
      // spinner do not go through bindSpinner.
      initSpinner(spinner, itemList, invokeResult == null ? defaultInitValue : invokeResult);
      bindSpinner(spinner, object, bindField, defaultInitValue, beforeChange, afterChange);

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * initializes the spinner, without defining a listener
   */
  public void initSpinner(Spinner spinner, List<ComboItem> itemList, final Object selectedId) {
    ArrayAdapter<ComboItem> adapter = new ArrayAdapter<ComboItem>(ctx, android.R.layout.simple_spinner_item, itemList);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);

    if (selectedId != null) {
      // Matches by equals on the item id, which ComboItem stores as a String. A selectedId of
      // another type, such as an Integer, never matches and the spinner keeps position 0.
      for (int i = 0; i < itemList.size(); i++) {
        ComboItem item = ((ComboItem) spinner.getItemAtPosition(i));
        if (selectedId.equals(item.getId())) {
          spinner.setSelection(i);
          break;
        }
      }
    }
  }

  /**
   * initializes the spinner and defines the listener
   *
   * @param onChange   implement onChange.onItemSelected(Spinner spinner, ComboItem selectedItem, int position) ;
   */
  public void initSpinner(Spinner spinner, List<ComboItem> itemList, final Object selectedId, final OnItemSpinnerSelected onChange) {

    initSpinner(spinner, itemList, selectedId);

    spinner.setOnItemSelectedListener(new OnChangeItemSelectedListener(spinner, onChange));
  }

  public static List<ComboItem> toItemList(List<?> objList, String idField, String descrField) {

    List<ComboItem> itens = new ArrayList<ComboItem>();
    try {
      if (objList.size() > 0) {
        // Both getters come from the first element's class, so every element must share it. Any
        // reflection failure returns the items built so far.
        Method idMethod = objList.get(0).getClass().getMethod("get" + idField.substring(0, 1).toUpperCase() + idField.substring(1));
        Method descrMethod = objList.get(0).getClass().getMethod("get" + descrField.substring(0, 1).toUpperCase() + descrField.substring(1));

        for (Object obj : objList) {
          ComboItem item = new ComboItem();

          // Both values go through String.valueOf, so a null id or label becomes the text "null".
          item.setId(String.valueOf(idMethod.invoke(obj)));
          item.setLabel(String.valueOf(descrMethod.invoke(obj)));
          itens.add(item);
        }
      }

    } catch ( Exception e) {
      e.printStackTrace();
    }

    return itens;
  }

  /**
   * Writes the selected item's id into the property. The id is a String, so a setter of another
   * type fails inside invoke and the exception is only printed.
   */
  public static class BindOnItemSpinnerSelected implements OnItemSpinnerSelected {
    private Method fieldMethod;
    private Runnable beforeChange;
    private Runnable afterChange;
    private Object object;

    public BindOnItemSpinnerSelected(Object object, String field, Runnable beforeChange, Runnable afterChange) {
      this.beforeChange = beforeChange;
      this.afterChange = afterChange;
      try {
        // If lookup fails, fieldMethod stays null and the five-argument constructor throws
        // NullPointerException when it invokes it.
        Class<?> returnClass = object.getClass().getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1)).getReturnType();
        fieldMethod = object.getClass().getMethod("set" + field.substring(0, 1).toUpperCase() + field.substring(1), returnClass);
        this.object = object;

      } catch ( Exception e) {
        e.printStackTrace();
      }
    }

    public BindOnItemSpinnerSelected(Object object, String field, Object initValue, Runnable beforeChange, Runnable afterChange) {
      this(object, field, beforeChange, afterChange);

      try {
        // Writes the initial value at bind time, before any selection event.
        fieldMethod.invoke(object, initValue);

      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }

    }

    public void onItemSelected(Spinner spinner, ComboItem selectedItem, int position) {
      try {
        if (beforeChange != null) {
          beforeChange.run();
        }

        // afterChange does not run when the setter throws, because the exception skips it.
        // beforeChange has already run by then.
        fieldMethod.invoke(object, selectedItem.getId());

        if (afterChange != null) {
          afterChange.run();
        }

      } catch ( Exception e) {
        e.printStackTrace();
      }
    }
  }

  public interface BindListener {
    void onBindException(View source, Object obj, String field, Throwable e);
  }

  public static interface OnItemSpinnerSelected {

    void onItemSelected(Spinner spinner, ComboItem selectedItem, int position);
  }

  public static class OnChangeItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private OnItemSpinnerSelected onItemSpinnerSelected;
    private Spinner spinner;

    public OnChangeItemSelectedListener(Spinner spinner, OnItemSpinnerSelected onItemSpinnerSelected) {
      this.onItemSpinnerSelected = onItemSpinnerSelected;
      this.spinner = spinner;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Passes the spinner's own selected item and position, not the callback arguments.
      onItemSpinnerSelected.onItemSelected(spinner, (ComboItem) spinner.getSelectedItem(), spinner.getSelectedItemPosition());
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  /**
   * casts the value
   */
  @SuppressWarnings("unchecked")
  private <T> T appropriateCast(Class<T> castTo, String value) {

    Object result = null;

    if (castTo == Double.class || castTo == double.class) {
      try {
        result = Double.parseDouble(value);
      } catch (NumberFormatException e) {
        //cant parse
        result = 0.0;
      }
    } else if (castTo == Integer.class || castTo == int.class) {
      try {
        result = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        //cant parse
        result = 0;
      }

    } else if (castTo == Long.class || castTo == long.class) {
      try {
        result = Long.parseLong(value);
      } catch (NumberFormatException e) {
        //cant parse
        result = 0L;
      }

    } else if (castTo == Float.class || castTo == float.class) {
      try {
        result = Float.parseFloat(value);
      } catch (NumberFormatException e) {
        //cant parse
        result = 0.0f;
      }

    } else if (castTo == Boolean.class || castTo == boolean.class) {
      result = ("true".equalsIgnoreCase(value) || "1".equals(value));

    } else if (castTo == String.class) {
      result = value;
    }

    return (T) result;

  }

  /**
   * Links a view to a getter so refreshBonds can push changed model values back to the screen.
   * Only EditText views are updated.
   */
  private class Bond {

    private View view;
    private Object object;
    Method fieldGetMethod;

    public Bond(View view, Object object, String field) {
      try {
        this.view = view;
        this.object = object;

        fieldGetMethod = object.getClass().getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));

      } catch ( SecurityException e) {
        e.printStackTrace();
      } catch ( NoSuchMethodException e) {
        e.printStackTrace();
      }
    }

    public void refresh() {
      try {
        Object value = fieldGetMethod.invoke(object);

        // Listening is turned off around setText so the programmatic change is not treated as user
        // input. The listener must be an EditTextBinderOnFocusChangeListener, or the cast throws
        // ClassCastException.
        if (view instanceof EditText) {

          //verificar para cada tipo de view um get
          EditText editText = (EditText) view;

          Log.d("ViewUtils", "editTextChangedEv");
          ((EditTextBinderOnFocusChangeListener) view.getOnFocusChangeListener()).setListening(false);

          // A null property shows as empty text.
          editText.setText(value == null ? "" : String.valueOf(value));
          ((EditTextBinderOnFocusChangeListener) view.getOnFocusChangeListener()).setListening(true);
        }

      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  public void refreshBonds() {
    for (Bond bond : bonds) {
      bond.refresh();
    }
  }

  /**
   * Returns the target's own exception, unwrapped from InvocationTargetException, or the
   * reflection failure itself. Returns null on success.
   */
  public static Throwable invokeN(Object object, Method method, Object... args) {
    Throwable throwable = null;
    try {
      method.invoke(object, args);
    } catch ( InvocationTargetException ite) {
      throwable = ite.getCause();
    } catch ( Exception e) {
      throwable = e;
    }
    return throwable;
  }

  public void confirm(String msg, DialogInterface.OnClickListener onYesBtn, DialogInterface.OnClickListener onNoBtn) {

    if (ctx != null) {
      confirm(ctx, msg, stringConfirmYes, onYesBtn, stringConfirmNo, onNoBtn);
    }
  }

  public void confirm(int title, String msg, DialogInterface.OnClickListener onYesBtn, DialogInterface.OnClickListener onNoBtn) {

    if (ctx != null) {
      confirm(ctx, title, msg, stringConfirmYes, onYesBtn, stringConfirmNo, onNoBtn);
    }
  }

  public static void confirm(Context ctx, String msg, String stringYes, DialogInterface.OnClickListener onYesBtn, String stringNo, DialogInterface.OnClickListener onNoBtn) {
    if (ctx != null) {
      // Not cancelable, so the dialog closes only through one of its buttons. A null listener just
      // dismisses it.
      new AlertDialog.Builder(ctx)
              .setMessage(msg)
              .setPositiveButton(stringYes, onYesBtn)
              .setNegativeButton(stringNo, onNoBtn)
              .setCancelable(false)
              .create()
              .show();
    }
  }

  public static void confirm(Context ctx, int title, String msg, String stringYes, DialogInterface.OnClickListener onYesBtn, String stringNo, DialogInterface.OnClickListener onNoBtn) {
    if (ctx != null) {
      new AlertDialog.Builder(ctx)
              .setTitle(title)
              .setMessage(msg)
              .setPositiveButton(stringYes, onYesBtn)
              .setNegativeButton(stringNo, onNoBtn)
              .setCancelable(false)
              .create()
              .show();
    }
  }

  public static void alert(Context ctx, String msg) {
    if (ctx != null) {
      new AlertDialog.Builder(ctx)
              .setMessage(msg)
              .setNeutralButton("Ok", null)
              .setCancelable(false)
              .show();
    }
  }

  public void alert(String msg) {
    if (ctx != null) {
      new AlertDialog.Builder(ctx)
              .setMessage(msg)
              .setNeutralButton("Ok", null)
              .setCancelable(false)
              .show();
    }
  }

}
