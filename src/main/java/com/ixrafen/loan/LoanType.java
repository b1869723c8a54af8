/*
 * Separates bank loans from loan-shark loans, each with its own config, timer and penalties.
 */
package com.ixrafen.loan;

public enum LoanType { BANK, LOAN_SHARK }
