/*
 * States a loan moves through; PAID and FORGIVEN mark loans that LoanService treats as closed.
 */
package com.ixrafen.loan;

public enum LoanStatus { ACTIVE, LATE, DEFAULTED, COLLECTION, PAID, FORGIVEN }
