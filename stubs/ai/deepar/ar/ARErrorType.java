// Stand-in for the DeepAR SDK's error kinds; this stand-in reports no errors.
package ai.deepar.ar;

public enum ARErrorType {
}
