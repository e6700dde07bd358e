/* Stand-in: part of the Vault API stand-in used to build and run YukiNoaAPI here (not the real library). */
package net.milkbowl.vault.economy;

/** What a deposit or withdrawal did: the amount, the balance after it, and whether it went through. */
public class EconomyResponse {
    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }

    public enum ResponseType {
        SUCCESS, FAILURE, NOT_IMPLEMENTED
    }
}
