/*
 * Runs a JavaFX login screen that checks the credential fields and posts them from a worker
 * thread. On success it stores the returned account data in user Preferences and opens the Home
 * window. It also validates a registration form live, with text listeners whose flags gate the
 * register button, and it posts the registration. Every dialog comes from Dialog.fxml and covers
 * network errors, server warnings, the registration result and available updates. initialize binds
 * the two password fields, starts a single-instance port listener and waits for it to bind or
 * fail, then installs length limits and validators and starts a background update check. The
 * connectFail and codeError fields carry results from worker threads into the callbacks queued
 * with Platform.runLater.
 */
package com.cyritra.gpuuploadervn.Login;

import com.cyritra.gpuuploadervn.Helper.ZoneConfigHelper;
import com.cyritra.gpuuploadervn.Home.HomeController;
import com.cyritra.gpuuploadervn.I18n;
import com.cyritra.gpuuploadervn.Model.DialogConfirmType;
import com.cyritra.gpuuploadervn.Model.ObjNewVersion;
import com.cyritra.gpuuploadervn.Utils.DialogController;
import com.cyritra.gpuuploadervn.Utils.Utils;
import com.cyritra.gpuuploadervn.config;
import com.cyritra.gpuuploadervn.config_zone2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController implements Initializable {
	@FXML
	private ImageView logo_app;
	@FXML
	private ImageView logo_app_regisster;
	@FXML
	private ImageView image_login;
	@FXML
	private TextField tbUsername;
	@FXML
	private TextField tbPassword;
	@FXML
	private Label txtWarning;
	@FXML
	private Pane paneGray;
	@FXML
	private VBox vbLoading;
	@FXML
	private Hyperlink txtShowVersion;
	@FXML
	private WebView webview;

	@FXML
	private TextField tbUsernameRegister;
	@FXML
	private TextField tbEmail;
	@FXML
	private TextField tbPhone;
	@FXML
	private TextField tbPasswordRegister;
	@FXML
	private TextField tbRePassword;

	@FXML
	private Label txtWarningUsername;
	@FXML
	private Label txtWarningEmail;
	@FXML
	private Label txtWarningPhone;
	@FXML
	private Label txtWarningPassword;
	@FXML
	private Label txtWarningRePassword;
	@FXML
	private Label txtWarningTerms;
	@FXML
	private Button btnRegister;

	@FXML
	private CheckBox cbTerms;

	@FXML
	private ImageView cbShowPassword;
	@FXML
	private TextField tbPasswordText;

	@FXML
	private Pane paneRegister;
	@FXML
	private Pane paneLogin;

	/**
	 * Written on worker threads by the server-failure paths of checkLogin and checkRegister, and
	 * read later in callbacks run on the FX thread.
	 */
	private boolean connectFail = false;

	/**
	 * One flag per registration rule, recomputed by the listeners in checkInfo. The first five
	 * start false and become true only after their field has been edited. termsOk starts true, so
	 * the checkbox counts only once it is toggled.
	 */
	private boolean usernameOk = false;
	private boolean emailOk = false;
	private boolean phoneOk = false;
	private boolean passwordOk = false;
	private boolean repasswordOk = false;
	private boolean termsOk = true;
	/**
	 * Decides what Enter does in OnKeyEnter. In this class only ClickOnLogin assigns it.
	 */
	private boolean isLogin = true;
	private boolean isShowPassword = false;
	/**
	 * errorCode from the latest login response, set by checkLogin before it returns false, so the
	 * failure callback in Login reads this attempt's value.
	 */
	private int codeError = 0;

	/**
	 * Kept so that the automatic update check in CheckUpdate does not open a second update dialog
	 * while one is still showing.
	 */
	private Stage stageCheckUpdate;
	/**
	 * Owner of every dialog and target of single-instance focus requests. LoginSuccess sets it to
	 * null, after which focus requests are ignored.
	 */
	private Stage stageLogin;

	static Logger logger = Logger.getLogger(LoginController.class.getName());

	/**
	 * Listening socket of the single-instance guard. Closing it in LoginSuccess makes accept throw
	 * and ends the listener loop.
	 */
	private ServerSocket serverSocket;

	/**
	 * Enter-key handler. In registration mode it uses the same six-flag condition as
	 * controlButtonRegister, so Enter cannot submit a form whose button is disabled.
	 */
	public void OnKeyEnter(ActionEvent event) throws IOException {
		if (isLogin) {
			Login(event);
		} else {
			if (usernameOk && emailOk && phoneOk && passwordOk && repasswordOk && termsOk) {
				Register();
			}
		}
	}

	public void setStageLogin(Stage stageLogin) {
		this.stageLogin = stageLogin;
	}

	/**
	 * Emptiness is checked on trimmed text, but the untrimmed text is sent. For example, username
	 * "  " with password "x" shows EMPTY_USER_MESS and sends no request.
	 */
	public void Login(ActionEvent event) throws IOException {
		if ((tbUsername.getText().trim().length() == 0) && (tbPassword.getText().trim().length() == 0)) {
			txtWarning.setVisible(true);
			txtWarning.setText(config.EMPTY_USER_PASS_MESS);
		} else if (tbUsername.getText().trim().length() == 0) {
			txtWarning.setVisible(true);
			txtWarning.setText(config.EMPTY_USER_MESS);
		} else if (tbPassword.getText().trim().length() == 0) {
			txtWarning.setVisible(true);
			txtWarning.setText(config.EMPTY_PASS_MESS);
		} else {
			// Cleared before the worker starts so that a failure from an earlier attempt does not
			// suppress this attempt's inline message.
			connectFail = false;
			paneGray.setVisible(true);
			paneGray.toFront();
			vbLoading.setVisible(true);
			vbLoading.toFront();
			// The network call runs off the FX thread. The gray pane and spinner cover the form
			// until one of the callbacks below hides them.
			Thread thread = new Thread(() -> {
				try {
					// The connectivity check comes first. Without a connection no request is sent
					// and the check-internet dialog opens instead.
					if (Utils.NetIsAvailable()) {
						if (checkLogin(tbUsername.getText(), tbPassword.getText())) {
							Platform.runLater(() -> {
								paneGray.setVisible(false);
								vbLoading.setVisible(false);
								logger.info("Login Successful !");
								LoginSuccess(event);
								logger.info("Open Main Screen !");
							});
						} else {
							Platform.runLater(() -> {
								paneGray.setVisible(false);
								vbLoading.setVisible(false);
								// connectFail is set when a server failure in this attempt has
								// already shown a warning dialog; each new attempt clears it. While
								// it is true, no inline error text is shown.
								if (!connectFail) {
									logger.error("Login fail !");
									txtWarning.setVisible(true);
									if (codeError == config.CODE_TIMEZONE) {
										txtWarning.setText(config.SET_AUTO_TIMEZONE);
									} else {
										// A wrong username and a wrong password produce the same
										// message, so the user is not told which one was wrong.
										if (codeError == config.CODE_WRONG_USERNAME) {
											txtWarning.setText(config.INCORRECT_USER_PASS_MESS);
										} else if (codeError == config.CODE_WRONG_PASS) {
											txtWarning.setText(config.INCORRECT_USER_PASS_MESS);
										} else if (codeError == config.CODE_USER_LOCKED) {
											txtWarning.setText(config.USER_LOCKED);
										} else if (codeError == config.CODE_NON_ACTIVE) {
											txtWarning.setText(config.NON_ACTIVE);
										} else {
											txtWarning.setText(config.UNKNOWN);
										}
									}
								}
							});
						}
					} else {
						Platform.runLater(() -> {
							paneGray.setVisible(false);
							vbLoading.setVisible(false);
							showDialogCheckInternet();
						});
					}
				} catch (IOException error) {
					System.out.println("error login");
					showDialogWarning("Warning!", "Could not connect to server.\n\n Please try again later or contact us!");
				}
			});
			thread.start();
		}
	}

	/**
	 * Called on the FX thread from a runLater callback. It blocks in showAndWait and keeps the
	 * gray pane visible until the dialog closes.
	 */
	public void showDialogCheckInternet() {
		paneGray.setVisible(true);
		FXMLLoader fxmlLoader = new FXMLLoader();
		fxmlLoader.setLocation(getClass().getClassLoader().getResource("fxml/Dialog.fxml"));
		fxmlLoader.setResources(I18n.getBundle());
		Scene scene = null;
		try {
			scene = new Scene(fxmlLoader.<Parent>load());
			scene.setFill(Color.TRANSPARENT);
		} catch (IOException e) {
			java.util.logging.Logger logger = java.util.logging.Logger.getLogger(this.getClass().getName());
			logger.log(Level.SEVERE, "Failed to create new Window.", e);
		}
		DialogController controller = fxmlLoader.<DialogController>getController();
		controller.setupDialog(DialogConfirmType.CHECK_INTERNET, "Network error");
		Stage stage = new Stage();
		stage.initStyle(StageStyle.TRANSPARENT);
		stage.initOwner(stageLogin);
		stage.setTitle("Not connect internet");
		stage.setScene(scene);
		Image icon = new Image("images/icon.png");
		stage.getIcons().add(icon);
		stage.initModality(Modality.APPLICATION_MODAL);
		// The parent window's position is read now. The centering runs later, inside showAndWait's
		// nested loop, once the dialog scene has a size. Example: parent at X=100 with width 800
		// and a dialog width of 400 gives x = 100 + 400 − 200 = 300.
		double X = paneGray.getScene().getWindow().getX();
		double Y = paneGray.getScene().getWindow().getY();
		double height = paneGray.getScene().getWindow().getHeight();
		double width = paneGray.getScene().getWindow().getWidth();
		Platform.runLater(() -> {
			stage.setX(X + width / 2 - stage.getScene().getWidth() / 2);
			stage.setY(Y + height / 2 - stage.getScene().getHeight() / 2);
		});
		stage.showAndWait();
		paneGray.setVisible(false);
	}

	/**
	 * Returns true when result is 0 or errorCode equals CODE_LOGIN_SUCCESS; either condition is
	 * enough. The JSON body is built by concatenation. The username is quoted with
	 * JSONObject.quote, the password goes through Utils.escapePassword, and getInfoPC output is
	 * inserted as-is, so that output must already be valid JSON.
	 */
	private boolean checkLogin(String username, String password) throws IOException {
		CloseableHttpClient client = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiLoginRequest());
		String json = "{\"appCode\":\"pirender\",\"international\":false,\"username\":" + JSONObject.quote(username)
				+ ",\"password\":\"" + Utils.escapePassword(password) + "\",\"DeviceInformation\":"
				+ Utils.getInfoPC() + ",\"TokenValidate\":\"" + Utils.getTime() + "\"}";
		StringEntity entity = new StringEntity(json, "UTF-8");
		httpPost.setHeader("Accept-Encoding", "UTF-8");
		httpPost.setEntity(entity);
		httpPost.setHeader("Content-type", "application/json");
		try {
			CloseableHttpResponse response = client.execute(httpPost);
			String jsonString = EntityUtils.toString(response.getEntity());
			// A body that is not JSON, or that lacks result or errorCode, throws JSONException and
			// is handled below as a server failure rather than as a wrong login.
			JSONObject jsonResult = new JSONObject(jsonString);
			int result = jsonResult.getInt("result");
			codeError = jsonResult.getInt("errorCode");
			if ((result == 0) || (codeError == config.CODE_LOGIN_SUCCESS)) {
				// EXTRACT DATA OBJECT WHEN SUCCESSS
				JSONObject data = jsonResult.getJSONObject("data");
				String jsonUserId = data.getString("userId");
				String jsonUsername = data.getString("username");
				String jsonAccessToken = data.getString("accessToken");
				// The zone id is fixed at 2 whatever the response contains.
				int jsonZoneId = 2;
				// The Preferences node is named after this class. Username, password and userId
				// are stored through Utils.encrypt, and the access token is stored as received.
				Preferences userPreferences = Preferences.userRoot().node(this.getClass().getName());
				userPreferences.put("username", Utils.encrypt(jsonUsername));
				userPreferences.put("password", Utils.encrypt(tbPassword.getText()));
				userPreferences.put("userId", Utils.encrypt(jsonUserId));
				userPreferences.putInt("ZoneId", jsonZoneId);
				userPreferences.put("accessToken", jsonAccessToken);
				client.close();
				return true;
			} else {
				System.out.println("LOGIN FAIL");
				client.close();
				return false;
			}
		} catch (JSONException e) {
			// Set before returning false so that Login's failure callback skips the inline error
			// text. The dialog shown here already reports the problem.
			connectFail = true;
			Platform.runLater(() -> txtWarning.setVisible(false));
			logger.error("Could not connect to server");
			showDialogWarning("Warning!", "Could not connect to server.\n\n Please try again later or contact us!");
			e.printStackTrace();
			client.close();
			return false;
		}
	}

	/**
	 * Runs on the FX thread after a successful login. It opens the Home window, with a larger
	 * minimum size when isWindowAndMac is true, and hands the stage to its controller after
	 * showing it. On those platforms it also shows a zero-size utility stage positioned at X =
	 * Double.MAX_VALUE. It then tears down the login side.
	 */
	private void LoginSuccess(ActionEvent event) {
		FXMLLoader fxmlLoader = new FXMLLoader();
		fxmlLoader.setLocation(getClass().getClassLoader().getResource("fxml/Home.fxml"));
		fxmlLoader.setResources(I18n.getBundle());
		Scene scene = null;
		try {
			scene = new Scene(fxmlLoader.<Parent>load());
			scene.setFill(Color.TRANSPARENT);
		} catch (IOException e) {
			java.util.logging.Logger logger = java.util.logging.Logger.getLogger(this.getClass().getName());
			logger.log(Level.SEVERE, "Failed to create new Window.", e);
		}
		Stage stage = new Stage();
		stage.setTitle("Cloud Drive");
		stage.setScene(scene);
		stage.setResizable(true);
		if (HomeController.isWindowAndMac()) {
			stage.setMinWidth(1130);
			stage.setMinHeight(790);
		} else {
			stage.setMinWidth(1060);
			stage.setMinHeight(740);
		}

		Image icon = new Image("images/icon.png");
		stage.getIcons().add(icon);
		stage.show();
		HomeController controller = fxmlLoader.<HomeController>getController();
		controller.setStageFULL(stage);
		if (HomeController.isWindowAndMac()) {
			Stage hidenStage = new Stage();
			hidenStage.initStyle(StageStyle.UTILITY);
			hidenStage.setMaxHeight(0);
			hidenStage.setMaxWidth(0);
			hidenStage.setX(Double.MAX_VALUE);
			hidenStage.show();
		}

		((Node) event.getSource()).getScene().getWindow().hide();
		try {
			Stage ThisStage = (Stage) tbUsername.getScene().getWindow();
			ThisStage.close();
			// Closing the socket ends the single-instance accept loop and frees the port.
			// stageLogin is set to null afterwards so later focus requests are ignored.
			serverSocket.close();
			stageLogin.close();
			stageLogin = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each filter returns null to veto any edit whose resulting text would exceed the limit. A
	 * paste that would make the username 51 characters long is therefore dropped entirely, not
	 * truncated.
	 */
	private void checkMaxLength() {
		tbUsernameRegister.setTextFormatter(
				new TextFormatter<String>(change -> change.getControlNewText().length() <= 50 ? change : null));
		tbEmail.setTextFormatter(
				new TextFormatter<String>(change -> change.getControlNewText().length() <= 50 ? change : null));
		tbPhone.setTextFormatter(
				new TextFormatter<String>(change -> change.getControlNewText().length() <= 20 ? change : null));
		tbPasswordRegister.setTextFormatter(new TextFormatter<String>(
				change -> change.getControlNewText().length() <= 500 ? change : null));
		tbRePassword.setTextFormatter(
				new TextFormatter<String>(change -> change.getControlNewText().length() <= 500 ? change : null));
	}

	/**
	 * matches() requires the whole string to fit REGEX_CHECK_USERNAME. The pattern is compiled
	 * again on each call.
	 */
	private boolean CheckUsername(String username) {
		Pattern pattern = Pattern.compile(config.REGEX_CHECK_USERNAME);
		Matcher matcher = pattern.matcher(username);
		return matcher.matches();
	}

	private boolean CheckMail(String email) {
		String regex = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
		return email.matches(regex);
	}

	/**
	 * Whole-string match against REGEX_CHECK_PHONE. Only text that has passed the length checks
	 * reaches it.
	 */
	private boolean CheckPhone(String phone) {
		Pattern pattern = Pattern.compile(config.REGEX_CHECK_PHONE);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * Each listener recomputes its own flag and then calls controlButtonRegister, so the button
	 * follows the latest state. The listeners fire only on change, so an untouched field keeps its
	 * flag false.
	 */
	private void checkInfo() {
		tbUsernameRegister.textProperty().addListener((observable, oldValue, newValue) -> {
			// The empty and minimum-length checks use trimmed text, but the pattern check runs on
			// the raw text, spaces included.
			if (tbUsernameRegister.getText().trim().length() == 0) {
				txtWarningUsername.setVisible(true);
				txtWarningUsername.setText("Your username is empty");
				usernameOk = false;
			} else if (tbUsernameRegister.getText().trim().length() < config.MIN_CHAR_USERNAME) {
				txtWarningUsername.setVisible(true);
				txtWarningUsername.setText("Your username is too short");
				usernameOk = false;
			} else if (!CheckUsername(tbUsernameRegister.getText())) {
				txtWarningUsername.setVisible(true);
				txtWarningUsername.setText("Username contains special characters");
				usernameOk = false;
			} else {
				txtWarningUsername.setVisible(false);
				usernameOk = true;
			}
			controlButtonRegister();
		});

		tbEmail.textProperty().addListener((observable, oldValue, newValue) -> {

			// The email is trimmed before matching, so surrounding spaces do not make it invalid.
			if (!CheckMail(tbEmail.getText().trim())) {
				txtWarningEmail.setVisible(true);
				txtWarningEmail.setText("Email address invalid");
				emailOk = false;
			} else {
				txtWarningEmail.setVisible(false);
				emailOk = true;
			}
			controlButtonRegister();
		});

		tbPhone.textProperty().addListener((observable, oldValue, newValue) -> {
			// Length is counted untrimmed. The formatter from checkMaxLength already stops input
			// beyond 20 characters.
			if (tbPhone.getText().length() < config.MIN_CHAR_PHONE) {
				txtWarningPhone.setVisible(true);
				txtWarningPhone.setText("The phone number is too short");
				phoneOk = false;
			} else if (tbPhone.getText().length() > config.MAX_CHAR_PHONE) {
				txtWarningPhone.setVisible(true);
				txtWarningPhone.setText("The phone number is too long");
				phoneOk = false;
			} else if (!CheckPhone(tbPhone.getText())) {
				txtWarningPhone.setVisible(true);
				txtWarningPhone.setText("It's not a phone number");
				phoneOk = false;
			} else {
				txtWarningPhone.setVisible(false);
				phoneOk = true;
			}
			controlButtonRegister();
		});

		// passwordOk is true whenever the password has 6 or more characters and either matches the
		// confirmation or the confirmation is still empty. repasswordOk tracks the match. Each of
		// the two listeners sets both flags, so the fields can be filled in either order.
		tbPasswordRegister.textProperty().addListener((observable, oldValue, newValue) -> {
			if (tbPasswordRegister.getText().length() == 0) {
				txtWarningPassword.setVisible(true);
				txtWarningPassword.setText("Please type your password");
				passwordOk = false;
			} else if (tbPasswordRegister.getText().length() < config.MIN_CHAR_PASSWORD) {
				txtWarningPassword.setVisible(true);
				txtWarningPassword.setText("Your password is too weak");
				passwordOk = false;
			} else if (!tbPasswordRegister.getText().equals(tbRePassword.getText())
					&& tbRePassword.getText().length() != 0) {
				txtWarningRePassword.setVisible(true);
				txtWarningRePassword.setText("Confirm password do not match password");
				passwordOk = false;
				repasswordOk = false;
			} else if (tbPasswordRegister.getText().equals(tbRePassword.getText())
					&& tbRePassword.getText().length() != 0) {
				txtWarningPassword.setVisible(false);
				txtWarningRePassword.setVisible(false);
				passwordOk = true;
				repasswordOk = true;
			} else {
				txtWarningPassword.setVisible(false);
				passwordOk = true;
			}
			controlButtonRegister();
		});

		tbRePassword.textProperty().addListener((observable, oldValue, newValue) -> {
			// An empty confirmation counts as a mismatch here. Example: password "abc123" with the
			// confirmation cleared shows the warning and sets repasswordOk false, while passwordOk
			// stays true if the length is enough, because the confirmation is empty.
			if (!tbPasswordRegister.getText().equals(tbRePassword.getText())) {
				txtWarningRePassword.setVisible(true);
				txtWarningRePassword.setText("Confirm password do not match password");
				repasswordOk = false;
			} else {
				txtWarningRePassword.setVisible(false);
				repasswordOk = true;
			}
			passwordOk = tbPasswordRegister.getText().length() >= config.MIN_CHAR_PASSWORD
					&& (repasswordOk || tbRePassword.getText().length() == 0);
			controlButtonRegister();
		});

		cbTerms.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// The terms warning is visible exactly when the box is unchecked.
			txtWarningTerms.setVisible(!newValue);
			termsOk = newValue;
			controlButtonRegister();
		});
	}

	/**
	 * The button is enabled only when all six flags are true, so any single failing rule keeps it
	 * disabled.
	 */
	private void controlButtonRegister() {
		if (usernameOk && emailOk && phoneOk && passwordOk && repasswordOk && termsOk) {
			btnRegister.setDisable(false);
		} else {
			btnRegister.setDisable(true);
		}

	}

	/**
	 * Does not check the flags itself; OnKeyEnter and the disabled button do that. The field
	 * values are read on the worker thread when the lambda runs.
	 */
	public void Register() {
		connectFail = false;
		paneGray.setVisible(true);
		paneGray.toFront();
		vbLoading.setVisible(true);
		vbLoading.toFront();
		Thread thread = new Thread(() -> checkRegister(tbUsernameRegister.getText(), tbEmail.getText(), tbPhone.getText(),
				tbPasswordRegister.getText(), tbRePassword.getText()));
		thread.start();
	}

	/**
	 * Builds the body with JSONObject so the values are escaped, and fixes region to "VN". A
	 * failure to send the request or read the body shows the generic warning and returns early. A
	 * body that is not JSON shows the same warning, and the client is then closed.
	 */
	private void checkRegister(String username, String email, String phone, String password, String repassword) {
		CloseableHttpClient client = HttpClients.createDefault();
		HttpPost httpPost = new HttpPost(ZoneConfigHelper.getApiRegisterRequest());
		JSONObject json = new JSONObject();
		try {
			json.put("userName", username);
			json.put("email", email);
			json.put("phone", phone);
			json.put("region", "VN");
			json.put("password", password);
			json.put("confirmPassword", repassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		httpPost.setEntity(entity);
		httpPost.setHeader("Content-type", "application/json");
		CloseableHttpResponse response = null;
		try {
			response = client.execute(httpPost);
		} catch (IOException e) {
			connectFail = true;
			showDialogWarning("Warning!", "Could not connect to server.\n\n Please try again later or contact us!");
			e.printStackTrace();
			HttpClientUtils.closeQuietly(client);
			return;
		}
		String jsonString = null;
		try {
			jsonString = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			connectFail = true;
			showDialogWarning("Warning!", "Could not connect to server.\n\n Please try again later or contact us!");
			e.printStackTrace();
			HttpClientUtils.closeQuietly(client);
			return;
		}
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			int result = jsonResult.getInt("result");
			// Only result 0 counts as success. Otherwise the server's own message text is shown in
			// the warning dialog.
			if (result == 0) {
				System.out.println("REGISTER SUCCESSFUL");
				Platform.runLater(() -> {
					paneGray.setVisible(false);
					vbLoading.setVisible(false);
					RegisterDone(true);
				});
			} else {
				System.out.println("REGISTER FAIL");
				Platform.runLater(() -> {
					paneGray.setVisible(false);
					vbLoading.setVisible(false);
					if (!connectFail) {
						try {
							// If the response has no message field, getString throws and no dialog
							// appears, though the overlay has already been hidden.
							showDialogWarning("Warning!", jsonResult.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			connectFail = true;
			showDialogWarning("Warning!", "Could not connect to server.\n\n Please try again later or contact us!");
			e.printStackTrace();
		}
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the registration window before showing the result dialog. The dialog uses show, not
	 * showAndWait, so this method returns at once. The status flag is set on the controller before
	 * setupDialog runs.
	 */
	private void RegisterDone(boolean status) {
		Stage stage2 = (Stage) tbUsernameRegister.getScene().getWindow();
		stage2.hide();
		FXMLLoader fxmlLoader = new FXMLLoader();
		fxmlLoader.setLocation(getClass().getClassLoader().getResource("fxml/Dialog.fxml"));
		fxmlLoader.setResources(I18n.getBundle());
		Scene scene = null;
		try {
			scene = new Scene(fxmlLoader.<Parent>load());
			scene.setFill(Color.TRANSPARENT);
		} catch (IOException e) {
			java.util.logging.Logger logger = java.util.logging.Logger.getLogger(this.getClass().getName());
			logger.log(Level.SEVERE, "Failed to create new Window.", e);
		}
		DialogController controller = fxmlLoader.<DialogController>getController();
		controller.status = status;
		controller.setupDialog(DialogConfirmType.REGISTER_DONE, "Notify register");
		Stage stage = new Stage();
		stage.initStyle(StageStyle.TRANSPARENT);
		stage.initOwner(stageLogin);
		stage.setTitle("Send request render!");
		stage.setScene(scene);
		Image icon = new Image("images/icon.png");
		stage.getIcons().add(icon);
		stage.initModality(Modality.APPLICATION_MODAL);
		// Only a window close request hides the gray pane here.
		stage.setOnCloseRequest(e -> {
			paneGray.setVisible(false);
		});
		double X = tbUsernameRegister.getScene().getWindow().getX();
		double Y = tbUsernameRegister.getScene().getWindow().getY();
		double height = tbUsernameRegister.getScene().getWindow().getHeight();
		double width = tbUsernameRegister.getScene().getWindow().getWidth();
		Platform.runLater(() -> {
			stage.setX(X + width / 2 - stage.getWidth() / 2);
			stage.setY(Y + height / 2 - stage.getHeight() / 2);
		});
		stage.show();
	}

	/**
	 * System.exit follows Platform.exit so the JVM ends even if non-daemon threads are still
	 * running.
	 */
	public void ExitApp() {
		Platform.exit();
		System.exit(0);
	}

	public void showDialogWarning(String title, String content) {
		// Wrapped in runLater because checkRegister and checkLogin call it from worker threads.
		// showAndWait then runs inside an FX event, and the overlay is hidden when the dialog
		// closes. Every caller reports the end of a wait, so the spinner goes too.
		Platform.runLater(() -> {
			vbLoading.setVisible(false);
			paneGray.setVisible(true);
			paneGray.toFront();
			FXMLLoader fxmlLoader = new FXMLLoader();
			fxmlLoader.setLocation(getClass().getClassLoader().getResource("fxml/Dialog.fxml"));
			fxmlLoader.setResources(I18n.getBundle());
			Scene scene = null;
			try {
				scene = new Scene(fxmlLoader.<Parent>load());
				scene.setFill(Color.TRANSPARENT);
			} catch (IOException e) {
				java.util.logging.Logger logger = java.util.logging.Logger.getLogger(this.getClass().getName());
				logger.log(Level.SEVERE, "Failed to create new Window.", e);
			}
			DialogController controller = fxmlLoader.<DialogController>getController();
			// The dialog receives the caller's title and text with "OK" and "cancel" button
			// labels.
			controller.setupDialog(DialogConfirmType.WARNING, title, content, "OK", "cancel");
			Stage stage = new Stage();
			stage.initStyle(StageStyle.TRANSPARENT);
			stage.initOwner(stageLogin);
			stage.setTitle("Confirm");
			stage.setScene(scene);
			Image icon = new Image("images/icon.png");
			stage.getIcons().add(icon);
			stage.initModality(Modality.APPLICATION_MODAL);
			double X = paneGray.getScene().getWindow().getX();
			double Y = paneGray.getScene().getWindow().getY();
			double height = paneGray.getScene().getWindow().getHeight();
			double width = paneGray.getScene().getWindow().getWidth();
			// This nested runLater runs inside showAndWait's event loop, after the stage has been
			// shown and sized, so getWidth and getHeight are real values when it centers.
			Platform.runLater(() -> {
				stage.setX(X + width / 2 - stage.getWidth() / 2);
				stage.setY(Y + height / 2 - stage.getHeight() / 2);
			});
			stage.showAndWait();
			paneGray.setVisible(false);
		});

	}

	/**
	 * Opens WEBAPP_DOMAIN + "/register" through Utils.goToWeb. The in-app registration pane is not
	 * shown by this method.
	 */
	public void ClickOnRegister() {
		Utils.goToWeb(config_zone2.WEBAPP_DOMAIN + "/register");
	}

	/**
	 * Switches back to the login pane and makes Enter call Login again.
	 */
	public void ClickOnLogin() {
		paneRegister.setVisible(false);
		paneLogin.setVisible(true);
		paneLogin.toFront();
		isLogin = true;
	}

	public void OnClickTerms() {
		Utils.goToWeb("https://vendor.example/terms-conditions1/");
	}

	/**
	 * Runs on a worker thread: it fetches the latest version, then compares it with the installed
	 * one. If a newer version exists, the automatic update dialog opens on the FX thread. Any
	 * exception is only logged.
	 */
	public void CheckUpdate() {
		Thread thread = new Thread(() -> {
			try {
				Utils.GetLastestVersion();
				ObjNewVersion objNewVersion = Utils.HaveNewVersion();
				if (objNewVersion.isHaveNewVersion()) {
					Platform.runLater(() -> {
						// A null stage means no update dialog has been opened yet. Otherwise a new
						// one opens only if the previous one is closed.
						if (stageCheckUpdate == null) {
							showDialogCheckUpdate(true);
						} else if (!stageCheckUpdate.isShowing()) {
							showDialogCheckUpdate(true);
						}
					});
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		});
		thread.start();
	}

	/**
	 * A manual check passes false, so the dialog does not auto-run the update.
	 */
	public void showDialogCheckUpdateClick() {
		showDialogCheckUpdate(false);
	}

	public void showDialogCheckUpdate(boolean auto) {
		paneGray.setVisible(true);
		FXMLLoader fxmlLoader = new FXMLLoader();
		fxmlLoader.setLocation(getClass().getClassLoader().getResource("fxml/Dialog.fxml"));
		fxmlLoader.setResources(I18n.getBundle());
		Scene scene = null;
		try {
			scene = new Scene(fxmlLoader.<Parent>load());
			scene.setFill(Color.TRANSPARENT);
		} catch (IOException e) {
			java.util.logging.Logger logger = java.util.logging.Logger.getLogger(this.getClass().getName());
			logger.log(Level.SEVERE, "Failed to create new Window.", e);
		}
		// Stored in the field so CheckUpdate can tell whether an update dialog is already showing.
		stageCheckUpdate = new Stage();
		stageCheckUpdate.initStyle(StageStyle.TRANSPARENT);
		stageCheckUpdate.initOwner(stageLogin);
		stageCheckUpdate.setTitle("Update version");
		stageCheckUpdate.setScene(scene);
		Image icon = new Image("images/icon.png");
		stageCheckUpdate.getIcons().add(icon);
		stageCheckUpdate.initModality(Modality.APPLICATION_MODAL);
		double X = paneGray.getScene().getWindow().getX();
		double Y = paneGray.getScene().getWindow().getY();
		double height = paneGray.getScene().getWindow().getHeight();
		double width = paneGray.getScene().getWindow().getWidth();
		DialogController controller = fxmlLoader.<DialogController>getController();
		// Set before setupDialog so the flag is in place when the dialog is configured.
		controller.autoRunUpdate = auto;
		controller.setupDialog(DialogConfirmType.UPDATE, "Update version");
		Platform.runLater(() -> {
			stageCheckUpdate.setX(X + width / 2 - stageCheckUpdate.getScene().getWidth() / 2);
			stageCheckUpdate.setY(Y + height / 2 - stageCheckUpdate.getScene().getHeight() / 2);
		});
		stageCheckUpdate.showAndWait();
		paneGray.setVisible(false);

	}

	/**
	 * The masked and plain fields share text through the binding in initialize, so toggling only
	 * changes which field is in front.
	 */
	public void ClickShowPassword() {
		isShowPassword = !isShowPassword;
		if (isShowPassword) {
			tbPasswordText.toFront();
		} else
			tbPassword.toFront();
	}

	// Single-instance guard: the first instance listens on a local port and brings its window
	// to front on request; a later instance asks it to focus and then exits.
	private void initInstance() {
		// initialize waits on this latch until the listener has bound the port or failed. The
		// second countDown in finally does nothing once the count is zero.
		CountDownLatch instanceCheckLatch = new CountDownLatch(1);

		Thread instanceListener = new Thread(() -> {
			try {
				// A backlog of 10 pending connections. If another process holds the port, this
				// throws BindException.
				serverSocket = new ServerSocket(config.SINGLE_INSTANCE_LISTENER_PORT_LOGIN, 10);
				instanceCheckLatch.countDown();
				try {
					while (true) {
						// Each connection is read for one line and then closed by
						// try-with-resources.
						try (Socket clientSocket = serverSocket.accept();
								BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));) {
							String input = in.readLine();
							System.out.println("Received single instance listener message: " + input);
							if (input != null && input.startsWith(config.SINGLE_INSTANCE_FOCUS_MESSAGE)) {
								if (stageLogin != null) {
									// Waits for the configured pause before raising the window.
									Thread.sleep(config.FOCUS_REQUEST_PAUSE_MILLIS);
									Platform.runLater(() -> {
										stageLogin.setIconified(false);
										// Always-on-top is switched on and then off to bring the
										// window above other applications without leaving it
										// pinned there.
										stageLogin.setAlwaysOnTop(true);
										stageLogin.show();
										stageLogin.toFront();
										stageLogin.setAlwaysOnTop(false);
									});
								}
							}
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} catch (BindException b) {
				System.out.println("SingleInstanceApp already running");
				try (Socket clientSocket = new Socket(InetAddress.getLocalHost(), config.SINGLE_INSTANCE_LISTENER_PORT_LOGIN);
						PrintWriter out = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream()));) {
					System.out.println("Requesting existing app to focus");
					out.println(config.SINGLE_INSTANCE_FOCUS_MESSAGE + " requested by " + config.instanceId);
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Aborting execution for instance " + config.instanceId);
				Platform.exit();
				System.exit(0);
			} catch (Exception e) {
				System.out.println(e.toString());
			} finally {
				instanceCheckLatch.countDown();
			}
		}, "instance-listener");
		// A daemon thread, so the blocking accept loop does not keep the JVM alive.
		instanceListener.setDaemon(true);
		instanceListener.start();
		try {
			instanceCheckLatch.await();
		} catch (InterruptedException e) {
			// Thread.interrupted() reads and clears the interrupt flag.
			Thread.interrupted();
		}
	}


	@Override
	public void initialize(URL location, ResourceBundle resources) {
		txtShowVersion.setText("v" + config.VERSION);
		// The bidirectional binding keeps the masked and plain password fields in step, so either
		// field's text is the current password.
		tbPassword.textProperty().bindBidirectional(tbPasswordText.textProperty());
		initInstance();
		checkMaxLength();
		checkInfo();
		CheckUpdate();
	}

}
