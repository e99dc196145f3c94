package EllaVo;

import EllaVo.Interface.Gateway.TCPGateway;
import EllaVo.System.SystemModel;
import EllaVo.Value.ValueNumber;

/**
 * Starts ELLAVO: parses the script named by the first argument, listens for TCP connections on the
 * port given second (5879 by default) and runs the script until an ELLAVO SHUTDOWN packet arrives.
 */
public class Main
{
	public static void main(String[] args)
	{
		Debug.onYesLevel(Debug.LOG_SYSTEM);
		Debug.onYesLevel(Debug.LOG_ERROR);
		Debug.onYesLevel(Debug.LOG_USER);

		Parser parser = new Parser();
		// The script path is required; with no arguments args[0] throws before anything is parsed.
		parser.setInputFile(args[0]);
		SystemModel model = parser.productionEllaVo();

		TCPGateway tcp = new TCPGateway();
		// A second argument that is not a whole number throws NumberFormatException.
		tcp.initialize(new ValueNumber(args.length > 1 ? Integer.parseInt(args[1]) : 5879));
		model.addConnection(tcp);

		model.startThreads();
		model.startInitCommands();
	}
}
