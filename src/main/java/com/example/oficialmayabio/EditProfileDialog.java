/*
 * Shows a title-less dialog that loads a UserProfile into ten text fields, lets the user edit
 * them, and hands a newly built profile to a registered OnSaveListener. The constructor binds the
 * views and then fills them. The save button runs saveData, which trims every field, checks the
 * required fields and the two numeric ones, then builds a new UserProfile that keeps the original
 * user id. Errors at any stage are logged and shown as a long Toast, and failures while building
 * or filling the dialog also dismiss it. setOnSaveListener can be called any time before save is
 * pressed; with no listener, saving just closes the dialog.
 */
package com.example.oficialmayabio;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.oficialmayabio.models.UserProfile;

public class EditProfileDialog extends Dialog {
    private static final String TAG = "EditProfileDialog";
    /**
     * Source of the initial field values and of the user id copied into the saved profile; the
     * shown code never changes this object.
     */
    private UserProfile profile;
    private EditText productorEdit;
    private EditText encargadoEdit;
    private EditText emailEdit;
    private EditText calleEdit;
    private EditText numeroEdit;
    private EditText coloniaEdit;
    private EditText alcaldiaEdit;
    private EditText cpEdit;
    private EditText superficieEdit;
    private EditText parcelasEdit;
    /**
     * Receives the rebuilt profile on a successful save; when null, a successful save only closes
     * the dialog.
     */
    private OnSaveListener listener;

    public interface OnSaveListener {
        void onSave(UserProfile profile);
    }

    public EditProfileDialog(@NonNull Context context, @NonNull UserProfile profile) {
        super(context);
        if (profile == null) {
            throw new IllegalArgumentException("El perfil no puede ser nulo");
        }
        this.profile = profile;
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_profile);
        // Fields are filled only when every view was bound, so displayData never writes into a
        // partly built dialog.
        if (initializeViews()) {
            displayData();
        }
    }

    private boolean initializeViews() {
        try {
            // Vincular vistas
            productorEdit = findViewById(R.id.productor_edit);
            encargadoEdit = findViewById(R.id.encargado_edit);
            emailEdit = findViewById(R.id.email_edit);
            calleEdit = findViewById(R.id.calle_edit);
            numeroEdit = findViewById(R.id.numero_edit);
            coloniaEdit = findViewById(R.id.colonia_edit);
            alcaldiaEdit = findViewById(R.id.alcaldia_edit);
            cpEdit = findViewById(R.id.cp_edit);
            superficieEdit = findViewById(R.id.superficie_edit);
            parcelasEdit = findViewById(R.id.parcelas_edit);

            // Validar que todas las vistas se hayan vinculado correctamente
            if (productorEdit == null || encargadoEdit == null || emailEdit == null ||
                    calleEdit == null || numeroEdit == null || coloniaEdit == null ||
                    alcaldiaEdit == null || cpEdit == null || superficieEdit == null ||
                    parcelasEdit == null) {
                // Thrown into the catch below, so a layout missing any of these ids ends in a
                // logged error, a Toast and a dismissed dialog rather than a NullPointerException
                // later.
                throw new IllegalStateException("Error al vincular las vistas del diálogo");
            }

            // Configurar listeners
            findViewById(R.id.save_button).setOnClickListener(v -> saveData());
            findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());

            // True tells the constructor it may go on and fill the fields.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar las vistas: " + e.getMessage());
            showError("Error al inicializar el diálogo. Por favor, intenta nuevamente.");
            dismiss();
            return false;
        }
    }

    private void displayData() {
        try {
            if (profile == null) {
                throw new IllegalStateException("El perfil es nulo");
            }

            setTextSafely(productorEdit, profile.getProductorName());
            setTextSafely(encargadoEdit, profile.getEncargadoName());
            setTextSafely(emailEdit, profile.getEmail());
            setTextSafely(calleEdit, profile.getCalle());
            setTextSafely(numeroEdit, profile.getNumero());
            setTextSafely(coloniaEdit, profile.getColonia());
            setTextSafely(alcaldiaEdit, profile.getAlcaldia());
            setTextSafely(cpEdit, profile.getCodigoPostal());

            // Numbers are turned into text with String.valueOf, and saveData parses that text
            // back. A stored 0 appears as text and then fails the greater-than-zero check on save
            // unless the user edits it.
            setTextSafely(superficieEdit, String.valueOf(profile.getSuperficieTotal()));
            setTextSafely(parcelasEdit, String.valueOf(profile.getNumeroParcelas()));

            Log.d(TAG, "Datos mostrados correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar los datos: " + e.getMessage());
            showError("Error al cargar los datos del perfil");
            dismiss();
        }
    }

    private void setTextSafely(EditText editText, String text) {
        if (editText != null) {
            editText.setText(text != null ? text : "");
        }
    }

    /**
     * Trims, so a field holding only spaces counts as empty in the required-field check; a view
     * that is null also reads as empty.
     */
    private String getTextSafely(EditText editText) {
        return editText != null ? editText.getText().toString().trim() : "";
    }

    private void saveData() {
        try {
            String productor = getTextSafely(productorEdit);
            String encargado = getTextSafely(encargadoEdit);
            String email = getTextSafely(emailEdit);
            String calle = getTextSafely(calleEdit);
            String numero = getTextSafely(numeroEdit);
            String colonia = getTextSafely(coloniaEdit);
            String alcaldia = getTextSafely(alcaldiaEdit);
            String cp = getTextSafely(cpEdit);
            String superficieStr = getTextSafely(superficieEdit);
            String parcelasStr = getTextSafely(parcelasEdit);

            // Validación de campos obligatorios
            if (productor.isEmpty() || encargado.isEmpty() || calle.isEmpty() ||
                    numero.isEmpty() || colonia.isEmpty() || alcaldia.isEmpty() ||
                    cp.isEmpty() || superficieStr.isEmpty() || parcelasStr.isEmpty()) {
                // Email is the only field left out of this check, so it can be saved empty.
                showError("Por favor, completa todos los campos obligatorios");
                return;
            }

            // Validación de números
            double superficie = validateDouble(superficieStr, "superficie");
            int parcelas = validateInt(parcelasStr, "número de parcelas");

            // Parse failures from validateDouble or validateInt never reach this check: they land
            // in the catch below and show the generic save error. For example, parcelas "2.5"
            // fails Integer.parseInt, while superficie "2.5" with parcelas "3" passes on to here.
            if (superficie <= 0 || parcelas <= 0) {
                showError("Los valores numéricos deben ser mayores a 0");
                return;
            }

            // Builds a new object instead of changing profile and carries over the original user
            // id; what gets persisted is up to the listener.
            UserProfile updatedProfile = new UserProfile(
                    profile.getUserId(),
                    productor,
                    encargado,
                    email,
                    calle,
                    numero,
                    colonia,
                    alcaldia,
                    cp,
                    superficie,
                    parcelas
            );

            if (listener != null) {
                listener.onSave(updatedProfile);
            }
            // Reached only after the profile has been built; each validation failure above returns
            // early and keeps the dialog open with the user's input.
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error al guardar datos: " + e.getMessage());
            showError("Error al guardar los datos");
        }
    }

    /**
     * Wraps NumberFormatException in an IllegalArgumentException that names the field; saveData
     * catches it and only logs that message.
     */
    private double validateDouble(String value, String fieldName) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("El valor de " + fieldName + " debe ser un número válido");
        }
    }

    /**
     * Text outside the int range, such as 3000000000, also throws NumberFormatException and ends
     * up here.
     */
    private int validateInt(String value, String fieldName) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("El valor de " + fieldName + " debe ser un número entero");
        }
    }

    private void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }
}
