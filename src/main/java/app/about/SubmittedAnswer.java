/*
 * An immutable value that holds four answer digits and the strike and ball counts for them.
 * equals, hashCode and toString each cover all six fields in declaration order.
 */
package app.about;

public final class SubmittedAnswer {
    public final int answerA;
    public final int answerB;
    public final int answerC;
    public final int answerD;
    public final int countStrike;
    public final int countBall;

    public SubmittedAnswer(int answerA, int answerB, int answerC, int answerD, int countStrike, int countBall) {
        this.answerA = answerA;
        this.answerB = answerB;
        this.answerC = answerC;
        this.answerD = answerD;
        this.countStrike = countStrike;
        this.countBall = countBall;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so only another SubmittedAnswer can match, and only when all six
        // ints are equal.
        if (!(o instanceof SubmittedAnswer)) return false;

        SubmittedAnswer that = (SubmittedAnswer) o;
        if (answerA != that.answerA) return false;
        if (answerB != that.answerB) return false;
        if (answerC != that.answerC) return false;
        if (answerD != that.answerD) return false;
        if (countStrike != that.countStrike) return false;
        return countBall == that.countBall;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode(x) is x itself, so fields 1,2,3,4,0,0 give 1*31+2=33, then 1026, then
        // 31810, then 986110, then 30569410.
        int result = Integer.hashCode(answerA);
        result = 31 * result + Integer.hashCode(answerB);
        result = 31 * result + Integer.hashCode(answerC);
        result = 31 * result + Integer.hashCode(answerD);
        result = 31 * result + Integer.hashCode(countStrike);
        result = 31 * result + Integer.hashCode(countBall);
        return result;
    }

    @Override
    public final String toString() {
        // The output looks like SubmittedAnswer(answerA=1, answerB=2, answerC=3, answerD=4,
        // countStrike=0, countBall=0), listing the fields in declaration order.
        return new StringBuilder("SubmittedAnswer(answerA=").append(answerA).append(", answerB=").append(answerB).append(", answerC=").append(answerC).append(", answerD=").append(answerD).append(", countStrike=").append(countStrike).append(", countBall=").append(countBall).append(")").toString();
    }
}
