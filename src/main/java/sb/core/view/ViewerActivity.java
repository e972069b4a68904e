package sb.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Essa atividade deve ser utilizada para exibir conteúdo no visualizador padrão do Android para aquele tipo de conteúdo.
 * Permite a obtenção do intent começando uma nova atividade do tipo:
 * <code>
 *     Intent intent = new Intent();
 intent.setClassName(getPackageName(),ViewerActivity.class.getName());
 intent.putExtra("dir", Environment.getExternalStorageDirectory().getAbsolutePath());
 intent.putExtra("file", "disciplinas.xls");
 intent.putExtra("type", "application/vnd.ms-excel");
 startActivity(intent);
 * </code>
 *
 * O arquivo é pasado através do Intent através dos seguintes parâmetros:
 * dir - diretório inicial
 * file - subdiretório até o arquivo começando da pasta indicada em dir. Ex.: movimentos/abcdof.xls
 * type - tipo multi-purpose. Ver em http://www.iana.org/assignments/media-types/media-types.xhtml
 *
 */

public class ViewerActivity extends Activity {

    /**
     * The viewing intent is fired in onStart and the activity then finishes itself, so it never
     * shows its own screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent(Intent.ACTION_VIEW);


        // Needs extras "dir", "file" and "type"; if the intent has no extras, bundle is null and
        // this line throws. The file goes out through the "<package>.provider" FileProvider, whose
        // paths must cover it, with a read grant for the viewer.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(bundle.getString("dir"),bundle.getString("file"))),
                bundle.getString("type"));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();

    }
}
