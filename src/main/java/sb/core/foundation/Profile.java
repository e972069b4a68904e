/*
 * Opens configuration and text assets for one company, looking first under
 * companies/<company.folder>/ and falling back to the asset root, and runs most of them through a
 * Preprocessador before handing them out as in-memory streams. The constructor reads
 * profile.properties, derives the location flag and interval from it, and only then creates the
 * preprocessor that the resource getters depend on. Values come from two sources: the company
 * profile through getProperty and getBooleanProperty, and the given config through
 * getConfigProperty.
 */
package sb.core.foundation;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import belvonor.preprocessador.Preprocessador;

/**
 * Responsavel por carregar a configuração dos assets dependendo da empresa a ser
 * processada.
 * 
 */
public class Profile implements Preprocessador.Staff {
	private static final String TAG = Profile.class.getSimpleName();
	private static final String COMPANIES_FOLDER = "companies";
	/**
	 * Seeded with company.folder before profile.properties is loaded, so the key is present even
	 * when the file omits it; a value in the file replaces it.
	 */
	private Properties profileProps;
	private final Properties config;

	private AssetManager assets;
	private Preprocessador preprocessador;
	/**
	 * Folder name under companies/ that loadResource tries first.
	 */
	private String pastaEmpresa;

	private String empresa;
	private String integrador;

	private boolean localizacao = false;

	private long intervaloLocalizacao;

	public Profile(final Context mContext, final Properties props) {
		// Checked first because every company path built by loadResource uses this value.
		if (!props.containsKey("company.folder")) {
			throw new IllegalArgumentException(
					"properties file must contain the company.folder key");
		}

		config = props;
		assets = mContext.getAssets();
		pastaEmpresa = props.getProperty("company.folder");

		profileProps = new Properties();

		profileProps.setProperty("company.folder",
				props.getProperty("company.folder"));

		// Tries to load the profile file.
		try {
			// Read raw, not preprocessed: preprocessador does not exist yet at this point.
			profileProps.load(loadResource("profile.properties"));
		} catch (final IOException e) {
			throw new RuntimeException("profile.properties not found!", e);
		}

		// String.valueOf turns a missing key into "null", so an absent location.active leaves
		// location off instead of throwing.
		if ("true".equalsIgnoreCase(String.valueOf(
				profileProps.getProperty("location.active")).trim())) {
			setLocalizacaoAtivada(true);
			Log.d(TAG, "localizacao configurada!");

			// default 15 segundos.
			long time = 15 * 1000;

			try {
				// The key is in seconds, so "30" gives 30000 ms; a missing or non-numeric value
				// keeps the 15000 ms default because the exception is swallowed.
				time = Long.parseLong(profileProps.getProperty("location.waittime")) * 1000;
			} catch (Exception e) {
				
			}

			setIntervaloLocalizacao(time);
		}

		// Created last, yet every digestResource call needs it, so resource getters work only on a
		// fully constructed Profile.
		preprocessador = new Preprocessador(this);
		preprocessador.define("__EMPRESA__", empresa);

		preprocessador.define("__INTEGRADOR__", integrador);
	}

	public String getProperty(final String key) {
		return profileProps.getProperty(key);
	}

	/** A setting of assets/config.properties (not of the company's profile.properties). */
	public String getConfigProperty(final String key) {
		return config.getProperty(key);
	}

	public Boolean getBooleanProperty(final String key) {
		final String value = profileProps.getProperty(key);
		// Three outcomes: null when the key is absent, true for "true" in any letter case, false
		// for any other text such as "yes".
		return value == null ? null : ("true".equalsIgnoreCase(value));
	}

	public InputStream getContainerIoC() {
		try {
			// Returned as read, without the preprocessing that the other resource getters apply.
			return loadResource("container.xml");
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	public Properties getEntities() {
		InputStream inputStream = null;
		try {
			// The preprocessed text, not the raw asset, is what gets parsed into the Properties.
			inputStream = digestResource(loadResource("entities.properties"));

			final Properties properties = new Properties();
			properties.load(inputStream);

			return properties;
		} catch (final IOException e) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException e1) {
					e1.printStackTrace();
				}
			}
			throw new RuntimeException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public InputStream getDatabase() {
		try {
			return digestResource(loadResource("database.sql"));
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	public InputStream getStartup() {
		try {
			return digestResource(loadResource("startup.sql"));
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Recupera a entrada informada para sincronia.
	 * 
	 * @param nome
	 * @return
	 */
	public InputStream getSync(String nome) {
		try {
			// A name such as "orders" resolves to orders.sync, company folder first.
			return digestResource(loadResource(nome + ".sync"));
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	public InputStream getResource(String nome) {
		try {
			return digestResource(loadResource(nome));
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	private InputStream loadResource(final String nome) throws IOException {
		InputStream stream;
		try {
			// For folder "x" and name "startup.sql" this tries companies/x/startup.sql and only on
			// IOException falls back to startup.sql at the root; a failure there propagates to the
			// caller.
			stream = assets.open(COMPANIES_FOLDER + "/" + pastaEmpresa + "/"
					+ nome);
		} catch (final IOException e) {
			stream = assets.open(nome);
		}
		return stream;
	}

	private InputStream digestResource(final InputStream resource) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The output target is swapped on the one shared preprocessador for each call, so digests
		// on the same Profile must not overlap.
		preprocessador.setOutput(output);
		try {
			preprocessador.digerir(resource);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
		// The whole result is buffered, so the returned stream no longer depends on the asset
		// stream.
		return new ByteArrayInputStream(output.toByteArray());
	}

	private void juntar(final InputStream in, final OutputStream out) {
		try {
			final byte[] buffer = new byte[2054];
			int tamanho = 0;
			// CopyStream
			while ((tamanho = in.read(buffer)) > 0) {
				out.write(buffer, 0, tamanho);
			}
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getEmpresa() {
		return empresa;
	}

	public String getIntegrador() {
		return integrador;
	}

	@Override
	public InputStream onIncludeRequest(final String includeName) {
		// No include name resolves to a stream here.
		return null;
	}

	/**
	 * Habilita a localização neste aparelho, ou seja, o processo de coleta de
	 * pontos de GPS será feito de tempos em tempos, indicado pelo parametro
	 * intervalo.
	 * 
	 * @param intervalo
	 *            time em milisegundos para aguarde entre a coleta de um novo
	 *            ponto.
	 */
	Profile usarLocalizacao(final int intervalo) {
		// habilitando a utilização de localização e definindo o intervalo.
		preprocessador.define("__LOCALIZACAO__");
		// Defined without a value; the interval itself is kept only in the field.
		preprocessador.define("__LOCALIZACAO_INTERVALO__");

		this.localizacao = true;
		// The int milliseconds widen to long and overwrite any interval derived in the
		// constructor.
		this.intervaloLocalizacao = intervalo;

		return this;
	}

	public void setLocalizacaoAtivada(boolean localizacaoAtivada) {
		this.localizacao = localizacaoAtivada;
	}

	public void setIntervaloLocalizacao(long intervalo) {
		this.intervaloLocalizacao = intervalo;
	}

	/**
	 * Indicador de uso de localização.
	 * 
	 * @return
	 */
	public boolean isLocalizacaoAtivada() {
		return localizacao;
	}

	/**
	 * Intervalo mínimo que o software deverá usar para coletar uma posição.
	 * 
	 * @return
	 */
	public long getIntervaloLocalizacao() {
		// Stays 0 unless location.active was true or an interval was set afterwards.
		return intervaloLocalizacao;
	}
}
