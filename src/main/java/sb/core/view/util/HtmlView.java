package sb.core.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;

import sb.core.R;

/** 
 * Componente WebView que exibe texto em HTML e configura automaticamente
 * o plano de fundo como transparente.
 * <p>
 * O texto pode ser informado no layout pelo atributo <b>text</b> do styleable
 * JustifiedTextView, ou através de {@link #setText(CharSequence)}.
 */ 
public class HtmlView extends WebView {
		
	/** Texto a ser exibido. */
	private CharSequence text;
	
	public HtmlView(Context context) {
		this(context, null);
	}

	public HtmlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HtmlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The wide viewport and overview mode make the page scale to the width of the view.
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
						
		if(attrs != null){
			TypedValue typedValue = new TypedValue();
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JustifiedTextView, defStyle, 0);
			typedArray.getValue(R.styleable.JustifiedTextView_text, typedValue);
			
			// The text field is always empty while the constructor runs, so any resource id given
			// in the layout is loaded here.
			if(typedValue.resourceId > 0 && TextUtils.isEmpty(text)){
				setText(context.getString(typedValue.resourceId));
			}else{
				setTransparentBackground();
			}
			
			typedArray.recycle();
		}
	}
		
	/**
	 * Redefine o fundo do conteudo para transparente.
	 */
	@SuppressWarnings("deprecation")
	public void setTransparentBackground() {
		try {
			// Renderização por software para que o fundo transparente seja respeitado
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		
		setBackgroundColor(0);
		// The background is set three ways; the last call clears the background resource after a
		// transparent color was set.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setBackgroundResource(0);
	}

	/**
	 * Retorna o texto atual.
	 */
	public CharSequence getText() {
		return text;
	}

	/**
	 * Redefine o conteudo atual.
	 */
	public void setText(CharSequence text) {
		this.text = text;
		loadDataWithBaseURL("file:///android_asset/", text.toString(), "text/html", "utf-8", "about:blank");
		setTransparentBackground();
	}
	
}
