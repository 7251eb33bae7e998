// Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth in this folder): the
// result type of its Tasks, which the app only checks for success.
package com.google.firebase.auth;

public class AuthResult {
}
