/*
 * Declares three call-control operations: ending, answering and silencing ringing.
 */
package solnovik.photocallerscreen;

public interface ITelephony {
    public boolean endCall();
    public void answerRingingCall();
    public void silenceRinger();
}
